/*
 * Supplies the mod's interface strings in the player's chosen language. German text is the key,
 * and one table holds the English, Spanish and French versions. A static initializer turns that
 * table into a lookup map and a longest-first list of the same keys; both are built once and only
 * read afterwards. Callers pass the German string to literal or translate. These read the
 * configured language code and then do one of four things: return the text unchanged, rewrite ß
 * for Swiss German, return an exact match, or translate a leading known phrase and keep the
 * remainder. menu uses the same configured code to decide whether a language must be chosen before
 * the main screen opens.
 */
package de.syrebex.helper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Holds only static state and methods; the private constructor below prevents instances.
 */
public final class UiText {
    /**
     * Codes that count as a valid language choice in known and selected. Only en, es and fr pick a
     * column in translate. de_ch gets its own spelling rewrite there, while de and de_at are
     * accepted here but come back from translate unchanged.
     */
    private static final Set<String> CODES = Set.of("de", "en", "es", "fr", "de_ch", "de_at");
    /**
     * Each row is German, English, Spanish, French in that order. The static initializer copies
     * positions 1 to 3, so every row needs at least four entries. The column order must match the
     * switch in translate, which maps en to 0, es to 1 and fr to 2 after the German key is
     * dropped. Several entries end in a space, such as "Seite " and "Module einstellen · Seite ".
     * These act as prefixes for text followed by a number or other runtime value.
     */
    private static final String[][] TEXTS = {
            {"Sprache", "Language", "Idioma", "Langue"}, {"Schließen", "Close", "Cerrar", "Fermer"},
            {"Zurück", "Back", "Volver", "Retour"}, {"An", "On", "Activado", "Activé"},
            {"Aus", "Off", "Desactivado", "Désactivé"}, {"Auktionshaus", "Auctions", "Subastas", "Enchères"},
            {"Kurse", "Exchange rates", "Tipos de cambio", "Taux de change"},
            {"Job-Tracker", "Job tracker", "Registro de trabajos", "Suivi des métiers"},
            {"Personalisieren", "Personalize", "Personalizar", "Personnaliser"},
            {"PERSONALISIEREN", "PERSONALIZE", "PERSONALIZAR", "PERSONNALISER"},
            {"OP-Helper Menü", "OP-Helper menu", "Menú OP-Helper", "Menu OP-Helper"},
            {"OP-Helper · Personalisieren", "OP-Helper · Personalize", "OP-Helper · Personalizar", "OP-Helper · Personnaliser"},
            {"Auto-Fly", "Auto-Fly", "Vuelo automático", "Vol automatique"},
            {"Inventarwarnung", "Inventory warning", "Aviso de inventario", "Alerte d'inventaire"},
            {"AFK-Warnung", "AFK warning", "Aviso de inactividad", "Alerte d'inactivité"},
            {"Seltenheit färben", "Rarity colors", "Colores de rareza", "Couleurs de rareté"},
            {"Fette Tooltips", "Bold tooltips", "Tooltips en negrita", "Infobulles en gras"},
            {"Weitere Module", "More modules", "Más módulos", "Autres modules"},
            {"Marktpreise", "Market prices", "Precios de mercado", "Prix du marché"},
            {"Hilfe / Datenstatus", "Help / data status", "Ayuda / estado de datos", "Aide / état des données"},
            {"Beobachtete Shoppreise", "Observed shop prices", "Precios observados", "Prix observés"},
            {"Shard-Kurs-HUD", "Shard rate HUD", "HUD de precios de shards", "HUD des cours de shards"},
            {"Itemdatenbank", "Item database", "Base de datos de objetos", "Base de données d'objets"},
            {"Akzentfarbe für OP-Helper", "OP-Helper accent color", "Color de OP-Helper", "Couleur d'accent OP-Helper"},
            {"Gold", "Gold", "Dorado", "Doré"}, {"Blau", "Blue", "Azul", "Bleu"}, {"Pink", "Pink", "Rosa", "Rose"},
            {"Rot", "Red", "Rojo", "Rouge"}, {"Grün", "Green", "Verde", "Vert"},
            {"Freie Farbe / Regler", "Color picker", "Selector de color", "Sélecteur de couleur"},
            {"OP-Helper · Freie Akzentfarbe", "OP-Helper · Color picker", "OP-Helper · Selector de color", "OP-Helper · Sélecteur de couleur"},
            {"Standardfarbe: Gold", "Default: gold", "Estándar: dorado", "Doré par défaut"},
            {"Speichern und zurück", "Save and return", "Guardar y volver", "Enregistrer et revenir"},
            {"Farbton", "Hue", "Tono", "Teinte"}, {"Sättigung", "Saturation", "Saturación", "Saturation"},
            {"Helligkeit", "Brightness", "Brillo", "Luminosité"}, {"Farbe wählen", "Choose a color", "Elegir un color", "Choisir une couleur"},
            {"Farbfeld: Maus oder Pfeiltasten", "Color field: mouse or arrow keys", "Color: ratón o flechas", "Couleur : souris ou flèches"},
            {"Inventarbuttons konfigurieren", "Inventory buttons", "Botones del inventario", "Boutons d'inventaire"},
            {"Warnungen konfigurieren", "Warning settings", "Configurar avisos", "Réglages des alertes"},
            {"Schrift", "Font", "Fuente", "Police"}, {"Lato (glatt)", "Lato (smooth)", "Lato (suave)", "Lato (lisse)"},
            {"Barrierefreiheit", "Accessibility", "Accesibilidad", "Accessibilité"},
            {"OP-Helper · Barrierefreiheit", "OP-Helper · Accessibility", "OP-Helper · Accesibilidad", "OP-Helper · Accessibilité"},
            {"Farbenblind-Modus + Symbole", "Colorblind mode + symbols", "Daltonismo + símbolos", "Daltonisme + symboles"},
            {"Kontrastreiche Überschriften", "High-contrast headings", "Títulos de alto contraste", "Titres à contraste élevé"},
            {"Item-Infos automatisch vorlesen", "Read item info aloud", "Leer información de objetos", "Lire les infos des objets"},
            {"Vorlesen testen", "Test narration", "Probar lectura", "Tester la lecture"},
            {"Vorlesen: Minecraft-Erzähler (Strg+B)", "Narration: Minecraft narrator (Ctrl+B)", "Lectura: narrador de Minecraft (Ctrl+B)", "Lecture : narrateur Minecraft (Ctrl+B)"},
            {"auf System oder Alle stellen. Keine Cloud.", "Select System or All. No cloud.", "Elige Sistema o Todo. Sin nube.", "Choisir Système ou Tout. Sans cloud."},
            {"Module einstellen", "Module settings", "Configurar módulos", "Réglages des modules"},
            {"Module einstellen · Seite ", "Module settings · Page ", "Módulos · Página ", "Modules · Page "},
            {"Auktions-Tooltip", "Auction tooltip", "Información de subastas", "Infobulle des enchères"},
            {"Markt-Tooltip", "Market tooltip", "Información de mercado", "Infobulle du marché"},
            {"ABC-Preise im Tooltip", "ABC tooltip prices", "Precios ABC en objetos", "Prix ABC dans l'infobulle"},
            {"ABC-Onlineupdates", "ABC online updates", "Actualizaciones ABC", "Mises à jour ABC"},
            {"Blauer Komprimierer-Pfeil", "Compressor arrow", "Flecha del compresor", "Flèche du compresseur"},
            {"Preisliste neben Kisten", "Chest price list", "Lista de precios de cofres", "Liste des prix des coffres"},
            {"Kistenpreise bevorzugt links", "Chest prices on the left", "Precios de cofre a la izquierda", "Prix du coffre à gauche"},
            {"Rote/grüne Kurspfeile", "Rate trend arrows", "Flechas de tendencia", "Flèches de tendance"},
            {"Rucksack-Inhaltsicons", "Backpack contents icons", "Iconos de la mochila", "Icônes du sac à dos"},
            {"Markt-Angebote an Slots markieren", "Mark market offers", "Marcar ofertas de mercado", "Marquer les offres"},
            {"Seltenheit an Slots markieren", "Mark item rarity", "Marcar rareza de objetos", "Marquer la rareté"},
            {"Farbige Seltenheits-Hintergründe", "Rarity backgrounds", "Fondos de rareza", "Fonds de rareté"},
            {"Aktive Pets an Slots markieren", "Mark active pets", "Marcar mascotas activas", "Marquer les animaux actifs"},
            {"OP-Shards aus Sidebar anzeigen", "Show sidebar OP-Shards", "Mostrar OP-Shards", "Afficher les OP-Shards"},
            {"Shoppreise lokal erfassen", "Capture shop prices locally", "Registrar precios localmente", "Enregistrer les prix localement"},
            {"Beobachtete Shoppreise im Tooltip", "Observed prices in tooltips", "Precios observados en objetos", "Prix observés dans l'infobulle"},
            {"Händler-Shardkurse im HUD", "Merchant rates in HUD", "Tipos del comerciante en HUD", "Cours du marchand dans le HUD"},
            {"Containerwerte", "Container values", "Valores de contenedores", "Valeurs des conteneurs"},
            {"Verschachtelte Container bewerten", "Value nested containers", "Valorar contenedores anidados", "Évaluer les conteneurs imbriqués"},
            {"Inventarwert anzeigen", "Show inventory value", "Mostrar valor del inventario", "Afficher la valeur d'inventaire"},
            {"Inventarwert bevorzugt links", "Inventory value on the left", "Valor del inventario a la izquierda", "Valeur d'inventaire à gauche"},
            {"Inventar-Speed anzeigen", "Show inventory speed", "Mostrar velocidad", "Afficher la vitesse"},
            {"Itemnutzung im Tooltip", "Item usage in tooltips", "Uso del objeto en información", "Utilisation dans l'infobulle"},
            {"Speed-Daten im Tooltip", "Speed data in tooltips", "Velocidad en información", "Vitesse dans l'infobulle"},
            {"Speed-Layer-Bezeichnungen", "Speed layer labels", "Etiquetas de velocidad", "Libellés de vitesse"},
            {"Nutzungszähler-HUD", "Usage counter HUD", "HUD de uso", "HUD du compteur d'utilisation"},
            {"Nutzungszähler immer zeigen", "Always show usage counter", "Mostrar siempre el contador", "Toujours afficher le compteur"},
            {"Nutzungszähler in Prozent", "Usage counter as percent", "Uso en porcentaje", "Utilisation en pourcentage"},
            {"Regenbogen-Verzauberungen", "Rainbow enchantments", "Encantamientos arcoíris", "Enchantements arc-en-ciel"},
            {"Signatur bestätigen", "Confirm signing", "Confirmar firma", "Confirmer la signature"},
            {"Umbenennen bestätigen", "Confirm renaming", "Confirmar cambio de nombre", "Confirmer le renommage"},
            {"Externe Links bestätigen", "Confirm external links", "Confirmar enlaces externos", "Confirmer les liens externes"},
            {"Minion-Status-HUD", "Minion status HUD", "HUD de estado de minions", "HUD d'état des minions"},
            {"Minion-Statusmeldungen", "Minion notifications", "Avisos de minions", "Notifications des minions"},
            {"Pet-Status-HUD", "Pet status HUD", "HUD de mascotas", "HUD des animaux"},
            {"Wertquelle", "Price source", "Fuente de precios", "Source des prix"},
            {"Schildsuche", "Sign search", "Buscar carteles", "Recherche de panneaux"},
            {"Suchen", "Search", "Buscar", "Rechercher"}, {"Aktualisieren", "Refresh", "Actualizar", "Actualiser"},
            {"Alle", "All", "Todos", "Tous"}, {"Keine", "None", "Ninguno", "Aucun"},
            {"Zurücksetzen", "Reset", "Restablecer", "Réinitialiser"}, {"Abbrechen", "Cancel", "Cancelar", "Annuler"},
            {"Bestätigen", "Confirm", "Confirmar", "Confirmer"}, {"Speichern", "Save", "Guardar", "Enregistrer"},
            {"Unbekannt", "Unknown", "Desconocido", "Inconnu"}, {"unbekannt", "unknown", "desconocido", "inconnu"},
            {"Weiter", "Next", "Siguiente", "Suivant"}, {"Optionen", "Options", "Opciones", "Options"},
            {"OP-Helper · Job Tracker", "OP-Helper · Job tracker", "OP-Helper · Trabajos", "OP-Helper · Métiers"},
            {"Trackeroptionen", "Tracker options", "Opciones del registro", "Options du suivi"},
            {"HUD anpassen", "Position", "Posicionar", "Positionner"},
            {"Tracker zurücksetzen", "Reset tracker", "Restablecer registro", "Réinitialiser le suivi"},
            {"SYREBEX · AUKTIONEN", "SYREBEX · AUCTIONS", "SYREBEX · SUBASTAS", "SYREBEX · ENCHÈRES"},
            {"OP-Helper · Auktionen", "OP-Helper · Auctions", "OP-Helper · Subastas", "OP-Helper · Enchères"},
            {"Kategorie", "Category", "Categoría", "Catégorie"}, {"Verkäufer-ID", "Seller ID", "ID del vendedor", "ID du vendeur"},
            {"Weitere Module · Servermenüs", "More modules · Server menus", "Más módulos · Menús", "Autres modules · Menus"},
            {"RTP-Einstellungen", "RTP settings", "Configuración RTP", "Réglages RTP"},
            {"ABC-Preise", "ABC prices", "Precios ABC", "Prix ABC"},
            {"Katalog / REI", "Catalog / REI", "Catálogo / REI", "Catalogue / REI"},
            {"Keine aktiven Auktionen gefunden", "No active auctions found", "No hay subastas activas", "Aucune enchère active"},
            {"Noch keine Auktionen geladen", "No auctions loaded yet", "Aún no hay subastas cargadas", "Aucune enchère chargée"},
            {"Aktualisiere die Liste oder prüfe die API-Verbindung.", "Refresh the list or check the API connection.", "Actualiza la lista o revisa la conexión API.", "Actualisez la liste ou vérifiez la connexion API."},
            {"OP-Helper · ABC-Preise", "OP-Helper · ABC prices", "OP-Helper · Precios ABC", "OP-Helper · Prix ABC"},
            {"OP-Helper · beobachtete Shoppreise", "OP-Helper · Observed prices", "OP-Helper · Precios observados", "OP-Helper · Prix observés"},
            {"OP-Helper · Farmwelt-RTP", "OP-Helper · Resource world RTP", "OP-Helper · RTP de recursos", "OP-Helper · RTP de ressources"},
            {"OP-Helper · Hilfe / Datenstatus", "OP-Helper · Help / data status", "OP-Helper · Ayuda / datos", "OP-Helper · Aide / données"},
            {"OP-Helper · Itemdatenbank", "OP-Helper · Item database", "OP-Helper · Objetos", "OP-Helper · Objets"},
            {"OP-Helper · Job-Tracker anpassen", "OP-Helper · Position job tracker", "OP-Helper · Posicionar registro", "OP-Helper · Positionner le suivi"},
            {"OP-Helper · Kurse", "OP-Helper · Exchange rates", "OP-Helper · Tipos de cambio", "OP-Helper · Taux de change"},
            {"OP-Helper · Markt", "OP-Helper · Market", "OP-Helper · Mercado", "OP-Helper · Marché"},
            {"Job-Tracker einstellen", "Job tracker settings", "Configurar registro", "Réglages du suivi"},
            {"Job-Tracker auf dem Bildschirm platzieren", "Position the tracker on screen", "Posicionar registro en pantalla", "Positionner le suivi à l'écran"},
            {"Alle Jobdaten zurücksetzen", "Reset all job data", "Borrar todos los datos de trabajos", "Réinitialiser tous les métiers"},
            {"Jobdaten wirklich löschen?", "Really delete job data?", "¿Borrar los datos de trabajos?", "Supprimer les données des métiers ?"},
            {"Shoppreise zurücksetzen?", "Reset shop prices?", "¿Restablecer precios?", "Réinitialiser les prix ?"},
            {"Nur die beobachteten Preise dieses Spielers und Servers werden gelöscht.", "Only this player's observed prices on this server will be deleted.", "Solo se borrarán los precios observados de este jugador y servidor.", "Seuls les prix observés de ce joueur sur ce serveur seront supprimés."},
            {"Konfigurationsordner öffnen", "Open config folder", "Abrir configuración", "Ouvrir le dossier de configuration"},
            {"Moduleinstellungen", "Module settings", "Configurar módulos", "Réglages des modules"},
            {"Item suchen", "Search items", "Buscar objetos", "Rechercher des objets"},
            {"Material oder Kategorie suchen", "Search material or category", "Buscar material o categoría", "Rechercher matériau ou catégorie"},
            {"Name, Material oder Lore suchen", "Search name, material or lore", "Buscar nombre, material o descripción", "Rechercher nom, matériau ou description"},
            {"Referenzliste · kein Live-Angebot", "Reference list · not a live offer", "Referencia · no es una oferta", "Référence · pas une offre en direct"},
            {"Keine passenden ABC-Preise verfügbar", "No matching ABC prices", "Sin precios ABC coincidentes", "Aucun prix ABC correspondant"},
            {"Klick = auswählen · ESC = schließen", "Click to select · ESC to close", "Clic para elegir · ESC para cerrar", "Clic pour choisir · Échap pour fermer"},
            {"Klicken: An/Aus · Pfeile: Reihenfolge", "Click: on/off · Arrows: order", "Clic: activar · Flechas: orden", "Clic : activer · Flèches : ordre"},
            {"Alle Preise aktualisieren", "Refresh all prices", "Actualizar todos los precios", "Actualiser tous les prix"},
            {"Kurse jetzt aktualisieren", "Refresh exchange rates", "Actualizar tipos de cambio", "Actualiser les cours"},
            {"Shard-Kurs-HUD einstellen", "Shard HUD settings", "Configurar HUD de shards", "Réglages du HUD de shards"},
            {"RTP einstellen", "RTP settings", "Configurar RTP", "Réglages RTP"},
            {"RTP auswählen?", "Select RTP?", "¿Elegir RTP?", "Choisir RTP ?"},
            {"Biommenü für aktuelle Welt", "Biome menu for this world", "Biomas de este mundo", "Biomes de ce monde"},
            {"RTP nicht gesendet: Welt oder Verbindung hat sich geändert.", "RTP not sent: world or connection changed.", "RTP no enviado: cambió el mundo o la conexión.", "RTP non envoyé : monde ou connexion modifié."},
            {"Schildtext", "Sign text", "Texto del cartel", "Texte du panneau"},
            {"Suche beenden", "Stop search", "Detener búsqueda", "Arrêter la recherche"},
            {"ABC-Kauf", "ABC buy", "Compra ABC", "Achat ABC"}, {"ABC-Verkauf", "ABC sell", "Venta ABC", "Vente ABC"},
            {"Anzeige", "Display", "Pantalla", "Affichage"}, {"Basis", "Base", "Base", "Base"},
            {"Basiswert", "Base value", "Valor base", "Valeur de base"}, {"Kurs", "Rate", "Tipo", "Cours"},
            {"Abweichung vom Basiswert", "Change from base", "Cambio respecto a la base", "Écart par rapport à la base"},
            {"Beobachtet", "Observed", "Observado", "Observé"}, {"Katalogvarianten", "Catalog variants", "Variantes del catálogo", "Variantes du catalogue"},
            {"Katalog-Shardpreis", "Catalog shard price", "Precio de shards del catálogo", "Prix de shards du catalogue"},
            {"Hintergrund", "Background", "Fondo", "Fond"}, {"Leiste", "Bar", "Barra", "Barre"},
            {"Pause", "Pause", "Pausa", "Pause"}, {"Position", "Position", "Posición", "Position"},
            {"Seite ", "Page ", "Página ", "Page "}, {"warte auf Daten", "waiting for data", "esperando datos", "en attente de données"},
            {"Letzte Aktionsleiste: ", "Last action bar: ", "Última barra de acción: ", "Dernière barre d'action : "},
            {"XP ges. · XP/h: ", "Total XP · XP/h: ", "XP total · XP/h: ", "XP total · XP/h : "},
            {"Geld ges. · $/h: ", "Total money · $/h: ", "Dinero total · $/h: ", "Argent total · $/h : "},
            {"Annehmen", "Accept", "Aceptar", "Accepter"}, {"Ablehnen", "Decline", "Rechazar", "Refuser"},
            {"Verbleibende Zeit", "Time remaining", "Tiempo restante", "Temps restant"},
            {"Zeit abgelaufen", "Time expired", "Tiempo agotado", "Temps écoulé"},
            {"Item wirklich umbenennen?", "Really rename this item?", "¿Renombrar este objeto?", "Renommer cet objet ?"},
            {"Item wirklich signieren?", "Really sign this item?", "¿Firmar este objeto?", "Signer cet objet ?"},
            {"Bestätigung gilt 20 Sekunden.", "Confirmation expires in 20 seconds.", "La confirmación caduca en 20 segundos.", "La confirmation expire dans 20 secondes."},
            {"Bestätigung erforderlich", "Confirmation required", "Confirmación necesaria", "Confirmation requise"},
            {"Annehmen oder Ablehnen. Noch nichts gesendet.", "Accept or decline. Nothing sent yet.", "Acepta o rechaza. No se ha enviado nada.", "Acceptez ou refusez. Rien n'a été envoyé."},
            {"Angenommen: Befehl freigegeben", "Accepted: command released", "Aceptado: comando autorizado", "Accepté : commande autorisée"},
            {"Abgelehnt: Befehl nicht gesendet", "Declined: command not sent", "Rechazado: comando no enviado", "Refusé : commande non envoyée"},
            {"Abgebrochen: Halte zuerst ein Item in der Haupthand.", "Cancelled: hold an item in your main hand first.", "Cancelado: sostén un objeto en la mano principal.", "Annulé : tenez un objet dans la main principale."},
            {"Abgebrochen: Item/Slot geändert, Verbindung gewechselt oder Bestätigung abgelaufen.", "Cancelled: item/slot changed, connection changed or confirmation expired.", "Cancelado: cambió el objeto, la ranura o la conexión, o caducó la confirmación.", "Annulé : objet, emplacement ou connexion modifié, ou confirmation expirée."},
            {"Befehl konnte nicht freigegeben werden.", "Could not release command.", "No se pudo autorizar el comando.", "Impossible d'autoriser la commande."},
            {"Es wartet bereits eine Bestätigung. Neuer Befehl nicht gesendet.", "A confirmation is pending. New command not sent.", "Hay una confirmación pendiente. Comando no enviado.", "Une confirmation est en attente. Nouvelle commande non envoyée."}
    };
    /**
     * Maps each German key to its three translations. It is filled only in the static initializer
     * and then only read by translate.
     */
    private static final Map<String, String[]> WORDS = new HashMap<>();
    /**
     * The same keys as WORDS, ordered so that longer keys are tried first during prefix matching.
     * The list is immutable because it comes from Stream.toList.
     */
    private static final List<String> PREFIXES;

    static {
        // If two rows shared the same German text, the later row would overwrite the earlier one,
        // because HashMap.put replaces the value.
        for (String[] row : TEXTS) WORDS.put(row[0], new String[]{row[1], row[2], row[3]});
        // Sorts keys by length in descending order, so a longer, more specific phrase wins over a
        // shorter key it starts with. Keys of equal length come in HashMap order, which is
        // unspecified. That order cannot change a result, because two different strings of the
        // same length can never both be prefixes of one text.
        PREFIXES = WORDS.keySet().stream().sorted(Comparator.comparingInt(String::length).reversed()).toList();
    }

    private UiText() {}
    /**
     * Rejects null before the set lookup. For any code outside the six listed, the result is
     * false.
     */
    public static boolean known(String code) { return code != null && CODES.contains(code); }
    /**
     * Reads the current configuration on every call, so a language change takes effect on the next
     * check without caching here.
     */
    public static boolean selected() { return known(ModuleConfig.get().uiLanguage); }
    /**
     * Opens the main menu when a valid language is already set. Otherwise it shows the language
     * screen first, passing the same parent so that closing it can return there.
     */
    public static Screen menu(Screen parent) { return selected() ? new BrshOpScreen(parent) : new LanguageScreen(parent, true); }
    /**
     * Wraps the translated string in a literal chat component. The text is resolved at call time,
     * so a component built before a language change keeps the old wording.
     */
    public static MutableComponent literal(String text) { return Component.literal(translate(text)); }
    /**
     * Convenience form that uses the configured language. The two-argument overload below is
     * package-private and lets callers supply the code directly.
     */
    public static String translate(String text) { return translate(text, ModuleConfig.get().uiLanguage); }

    /**
     * Resolves a German string for a language code. For en, es and fr, an exact table match is
     * tried first, then the longest qualifying prefix. Text that matches neither way is returned
     * as given. Only a tail introduced by ": " is translated in turn.
     */
    static String translate(String text, String code) {
        // Null input becomes an empty string, so callers such as literal never pass null on to
        // Component.literal.
        if (text == null) return "";
        // Swiss German uses the German keys directly, with ß written as ss and capital ẞ as SS.
        // For example, "Schließen" becomes "Schliessen". This returns before any table lookup, so
        // a de_ch string is never translated further.
        if ("de_ch".equals(code)) return text.replace("ß", "ss").replace("ẞ", "SS");
        // A null code is turned into an empty string because a switch on a null String throws
        // NullPointerException. de, de_at and unknown codes fall to -1.
        int index = switch (code == null ? "" : code) { case "en" -> 0; case "es" -> 1; case "fr" -> 2; default -> -1; };
        // German and Austrian German, plus any unknown or null code, show the German key text as
        // it is.
        if (index < 0) return text;
        // Exact lookup goes first, so a full key such as "Module einstellen" always wins over
        // matching one of its own leading words.
        String[] exact = WORDS.get(text);
        if (exact != null) return exact[index];
        // Longest known prefix followed by a space, ":" or " ·" is translated, the rest kept
        for (String prefix : PREFIXES) {
            // Prefixes shorter than four characters, such as "An" or "Aus", are never used, so
            // "Aus: x" stays unchanged in every language. A prefix equal to the whole text is also
            // skipped; that case was already handled by the exact lookup. For example, "Module
            // einstellen · Seite 2" first meets the longer key "Module einstellen · Seite ". In
            // English that gives "Module settings · Page 2" rather than "Module settings · Seite
            // 2".
            if (prefix.length() < 4 || !text.startsWith(prefix) || text.length() == prefix.length()) continue;
            // The untranslated remainder, which is later appended as it stands or translated once
            // more after ": ".
            String rest = text.substring(prefix.length());
            // The prefix must end at a word boundary: either the key itself ends in a space, or
            // the remainder starts with a colon or " ·". For example, the key "Kurs" does not
            // match "Kursliste", because the remainder "liste" begins with none of these. So a key
            // is never applied to the first part of a longer, unknown word.
            if (!(prefix.endsWith(" ") || rest.startsWith(":") || rest.startsWith(" ·"))) continue;
            // Only the part after ": " is translated in turn, with the same code. For example,
            // "Kurs: Gold" in Spanish becomes "Tipo: " plus translate("Gold"), giving "Tipo:
            // Dorado". A remainder like ":5" or " · Foo" is kept as it is. Each recursive call
            // works on a strictly shorter string, so the recursion always ends.
            if (rest.startsWith(": ")) rest = ": " + translate(rest.substring(2), code);
            // The lookup cannot return null here, because PREFIXES holds exactly the keys of
            // WORDS. The loop stops at the first qualifying prefix, which is the longest, so
            // shorter keys are never tried once one applies.
            return WORDS.get(prefix)[index] + rest;
        }
        // No exact match and no qualifying prefix, so the German text is shown instead of a
        // translation.
        return text;
    }
}
