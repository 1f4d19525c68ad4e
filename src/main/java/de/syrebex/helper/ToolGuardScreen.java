/*
 * Client-side Minecraft screen for editing ToolGuardConfig: a quick start for picking one item and
 * protecting it, an advanced view with four sections (item rules, protection switches, HUD
 * widgets, hand animation), and a three-tab editor for one rule. Every view is built by init from
 * the fields quick, draft, section, draftTab, handTab and itemProfile; each click changes those
 * fields and calls refresh, which rebuilds all widgets. Rule edits go to a copy in draft and reach
 * the stored list only in saveDraft, which first pulls text-field input back in through readDraft.
 * Switches that change protection call save, while display switches, sliders and onClose use
 * savePresentation.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Compact client-side configuration screen for item rules and presentation. */
public final class ToolGuardScreen extends Screen {
	private final Screen parent;
	/**
	 * Working copy of the rule being edited; while non-null, init shows the rule editor instead of
	 * the sections, and null returns to the section view.
	 */
	private ToolGuardConfig.Rule draft;
	/**
	 * These three boxes are recreated only on the editor tabs that show them and nulled at each
	 * init, so readDraft reads only boxes on the current tab.
	 */
	private EditBox limit;
	private EditBox lowCommand;
	private EditBox repairCommand;
	/**
	 * Page of the rule list in section 0; it may be moved out of range by the arrow buttons and is
	 * clamped in init.
	 */
	private int page;
	/**
	 * Advanced section 0 to 3; any value above 2 shows the animation section.
	 */
	private int section;
	private int draftTab;
	/**
	 * Sub-page of the animation section, cycled 0, 1, 2 by its button.
	 */
	private int handTab;
	/**
	 * When true, hand() edits the profile of the main-hand item type instead of the global one.
	 */
	private boolean itemProfile;
	private boolean quick = true;
	private String error = "";
	/**
	 * Item chosen in the picker; when set it takes precedence over the main-hand item in
	 * selection().
	 */
	private ItemStack selectedItem;

	public ToolGuardScreen(Screen parent) {
		super(Component.literal("Werkzeugschutz & Darstellung"));
		this.parent = parent;
	}

	/**
	 * Opens the editor directly on a copy of the rule; the stored rule is replaced only when
	 * saveDraft finds a list entry with the same id.
	 */
	ToolGuardScreen(Screen parent, ToolGuardConfig.Rule rule) {
		this(parent);
		this.quick = false;
		this.draft = rule.copy();
	}

	ToolGuardScreen(Screen parent, ToolGuardConfig.Rule rule, boolean commands) {
		this(parent, rule);
		// true opens on the command tab (2), false on the durability tab (0).
		this.draftTab = commands ? 2 : 0;
	}

	/** Opens the advanced view directly on the given section and hand tab. */
	ToolGuardScreen(Screen parent, int section, int handTab) {
		this(parent);
		this.quick = false;
		this.section = section;
		this.handTab = handTab;
	}

	ToolGuardScreen(Screen parent, ToolGuardConfig.Rule rule, int tab) {
		this(parent, rule);
		// Any tab value other than 0 or 1 shows the command fields, since editor treats everything
		// else as its last branch.
		this.draftTab = tab;
	}

	/**
	 * Returns the added control so callers can set active, selected or card on it.
	 */
	private GuardControl button(String text, int x, int y, int w, Runnable action) {
		return addRenderableWidget(new GuardControl(text, x, y, w, action));
	}

	/**
	 * rebuildWidgets clears all widgets and runs init again, so every state change shows up by
	 * rebuilding the whole screen.
	 */
	private void refresh() {
		rebuildWidgets();
	}

	private static String flag(boolean value) {
		return value ? "AN" : "AUS";
	}

	/**
	 * The label shows the current value; after the action the change is saved (functional settings
	 * with save, display settings with savePresentation) and the rebuild flips the label.
	 */
	private void toggle(String text, int x, int y, int w, boolean value, Runnable action,
			boolean functional) {
		button(text + "  " + flag(value), x, y, w, () -> {
			action.run();
			if (functional) {
				ToolGuardConfig.save();
			} else {
				ToolGuardConfig.savePresentation();
			}
			refresh();
		});
	}

	/**
	 * Resolves which hand profile the sliders edit. With itemProfile on and an item in hand, the
	 * per-material entry is returned and, through computeIfAbsent, created and stored on first
	 * access even if nothing is changed; otherwise the global profile is used.
	 */
	private ToolGuardConfig.HandProfile hand() {
		ToolGuardConfig.Settings s = ToolGuardConfig.get();
		Minecraft c = Minecraft.getInstance();
		if (itemProfile && c.player != null && !c.player.getMainHandItem().isEmpty()) {
			return s.itemHands.computeIfAbsent(ToolGuard.material(c.player.getMainHandItem()),
					key -> new ToolGuardConfig.HandProfile());
		}
		return s.hand;
	}

	@Override
	protected void init() {
		// Cleared so readDraft never reads boxes from a previous build that are no longer on
		// screen.
		limit = null;
		lowCommand = null;
		repairCommand = null;

		// Column at most 380 wide with at least 16 px margin each side; for a 300 px screen w is
		// 268 and x is 16.
		int w = Math.min(380, width - 32);
		int x = (width - w) / 2;
		if (quick) {
			quickStart(x, w);
			return;
		}
		String[] tabs = draft == null
				? new String[] {"Items", "Schutz", "HUD", "Animationen"}
				: new String[] {"Haltbarkeit", "Sperren", "Befehle"};
		// Equal tab widths with 3 px gaps; with w 380 and four tabs, (380 - 9) / 4 gives 92.
		int tabWidth = (w - 3 * (tabs.length - 1)) / tabs.length;
		for (int i = 0; i < tabs.length; i++) {
			int choice = i;
			button(tabs[i], x + i * (tabWidth + 3), 34, tabWidth, () -> {
				// Typed limit and commands are kept before switching tabs; an invalid limit blocks
				// the switch and leaves the error shown. In section mode draft is null and this
				// always passes.
				if (!readDraft()) {
					return;
				}
				if (draft == null) section = choice;
				else draftTab = choice;
				error = "";
				refresh();
			}).selected(draft == null ? section == i : draftTab == i);
		}

		if (draft != null) {
			editor(x, w);
			return;
		}
		ToolGuardConfig.Settings s = ToolGuardConfig.get();
		Minecraft client = Minecraft.getInstance();
		if (section == 0) {
			toggle("Werkzeugschutz", x, 62, w, s.enabled, () -> s.enabled = !s.enabled, true);
			GuardControl add = button("+ Item aus Inventar auswählen", x, 86, w,
					() -> pick(true));
			add.active = client.player != null;
			// Each rule card takes 42 px; a 400 px screen gives (400 - 177) / 42 = 5 rows, and
			// tiny screens still get 1.
			int rows = Math.max(1, (height - 177) / 42);
			// With 11 rules and 5 rows the last page is 2; an empty list gives 0, so page ends at
			// 0.
			page = Math.clamp(page, 0, Math.max(0, (s.rules.size() - 1) / rows));
			for (int i = page * rows; i < Math.min(s.rules.size(), (page + 1) * rows); i++) {
				ToolGuardConfig.Rule rule = s.rules.get(i);
				String info = (rule.sameType ? "Itemtyp" : "Itemdaten") + " · "
						+ (rule.durability ? "Rest ≤ " + rule.limit
								+ (rule.percent ? "%" : " Punkte") : "Aktionssperren");
				ItemStack icon = new ItemStack(BuiltInRegistries.ITEM
						.getValue(Identifier.parse(rule.material)));
				// Clicking a card opens the editor on a copy of that rule at the first tab.
				addRenderableWidget(new GuardControl(rule.name, x, 112 + (i - page * rows) * 42, w, () -> {
					draft = rule.copy();
					draftTab = 0;
					error = "";
					refresh();
				}).card(info, icon));
			}
			button("←", x, height - 54, 38, () -> {
				page--;
				refresh();
			});
			button("→", x + 42, height - 54, 38, () -> {
				page++;
				refresh();
			});
		} else if (section == 1) {
			toggle("Benannte / Custom-Items schützen", x, 62, w, s.protectCustomItems,
					() -> s.protectCustomItems = !s.protectCustomItems, true);
			toggle("Rüstung warnen", x, 84, w, s.armorWarning, () -> s.armorWarning = !s.armorWarning,
					true);
			toggle("Rüstung ausziehen bei Grenze", x, 106, w, s.armorAutoRemove,
					() -> s.armorAutoRemove = !s.armorAutoRemove, true);
			toggle("Warnsignal", x, 128, w, s.warningSound, () -> s.warningSound = !s.warningSound,
					true);
			toggle("Warn-Einblendung", x, 150, w, s.warningTitle,
					() -> s.warningTitle = !s.warningTitle, true);
			toggle("Geschützte Items nicht einlagern", x, 172, w, s.lockStorage,
					() -> s.lockStorage = !s.lockStorage, true);
		} else if (section == 2) {
			for (int i = 0; i < 3; i++) {
				ToolGuardConfig.Widget state = ProtectionWidgets.setting(i);
				toggle(ProtectionWidgets.name(i) + "-Anzeige", x, 62 + i * 24, w, state.enabled,
						() -> state.enabled = !state.enabled, false);
			}
			button("Position · Größe · Stil bearbeiten", x, 140, w,
					() -> Minecraft.getInstance().gui.setScreen(new ProtectionWidgetEditor(this)));
			// Restores fixed positions and each widget's scale, style and opacity and saves them;
			// no rebuild is needed because no label depends on these values.
			button("HUD-Positionen zurücksetzen", x, 164, w, () -> {
				s.toolWidget.x = 0.02;
				s.toolWidget.y = 0.35;
				s.armorWidget.x = 0.78;
				s.armorWidget.y = 0.35;
				s.inventoryWidget.x = 0.02;
				s.inventoryWidget.y = 0.65;
				for (int i = 0; i < 3; i++) {
					ToolGuardConfig.Widget state = ProtectionWidgets.setting(i);
					state.scale = 1;
					state.style = 0;
					state.opacity = 75;
				}
				ToolGuardConfig.savePresentation();
			});
		} else {
			// While a mod with id opbreak is loaded, this button is disabled and its action
			// returns without changing anything.
			boolean conflict = FabricLoader.getInstance().isModLoaded("opbreak");
			GuardControl handSwitch = button(conflict
					? "OPBREAK aktiv · Handdarstellung pausiert"
					: "Handdarstellung / Animationen  " + flag(s.animationsEnabled), x, 62, w, () -> {
				if (conflict) return;
				s.animationsEnabled = !s.animationsEnabled;
				ToolGuardConfig.savePresentation();
				refresh();
			});
			handSwitch.active = !conflict;
			GuardControl profile = button(itemProfile ? "Profil: Itemtyp" : "Profil: Global", x, 86,
					w / 2 - 2, () -> {
				// Switching to the per-item profile needs a non-empty main hand; switching back to
				// global is always allowed.
				if (!itemProfile && (client.player == null || client.player.getMainHandItem().isEmpty())) return;
				itemProfile = !itemProfile;
				refresh();
			});
			profile.active = itemProfile || (client.player != null && !client.player.getMainHandItem().isEmpty());
			button(new String[] {"Position", "Drehung", "Wechselanimation"}[handTab], x + w / 2 + 2,
					86, w / 2 - 2, () -> {
						handTab = (handTab + 1) % 3;
						refresh();
					});
			ToolGuardConfig.HandProfile h = hand();
			if (handTab == 0) {
				// Sliders write straight into the resolved profile; these changes are stored only
				// by later presentation saves such as onClose.
				slider("X", x, 116, w, h.x, -1.5, 1.5, v -> h.x = v);
				slider("Y", x, 140, w, h.y, -1.5, 1.5, v -> h.y = v);
				slider("Z", x, 164, w, h.z, -1.5, 1.5, v -> h.z = v);
				slider("Größe", x, 188, w, h.scale, .35, 2, v -> h.scale = v);
			} else if (handTab == 1) {
				slider("Neigung", x, 116, w, h.pitch, -180, 180, v -> h.pitch = v);
				slider("Drehung", x, 140, w, h.yaw, -180, 180, v -> h.yaw = v);
				slider("Rollen", x, 164, w, h.roll, -180, 180, v -> h.roll = v);
				button("Profil zurücksetzen", x, 188, w, () -> {
					// Removing the entry makes the next hand() call create a fresh per-item
					// profile; in global mode the global profile is replaced.
					if (itemProfile && client.player != null && !client.player.getMainHandItem().isEmpty()) {
						s.itemHands.remove(ToolGuard.material(client.player.getMainHandItem()));
					} else {
						s.hand = new ToolGuardConfig.HandProfile();
					}
					ToolGuardConfig.savePresentation();
					refresh();
				});
			} else {
				String[] names = {"Keine", "Gleiten", "Neigen", "Drehen"};
				// Clamp keeps an out-of-range stored animation from indexing past the four names;
				// the button then cycles 0 to 3.
				button("Wechsel: " + names[Math.clamp(h.animation, 0, 3)], x, 116, w, () -> {
					h.animation = (h.animation + 1) % 4;
					ToolGuardConfig.savePresentation();
					refresh();
				});
				// The slider value is truncated to an int, so 42.9 is stored as 42.
				slider("Stärke", x, 140, w, h.intensity, 0, 100, v -> h.intensity = (int) v);
				toggle("Nur registrierte Itemtypen", x, 164, w, s.animateRegisteredOnly,
						() -> s.animateRegisteredOnly = !s.animateRegisteredOnly, false);
			}
		}
		// Returns to the quick start; draft is always null here because the editor branch returned
		// earlier.
		button("Startseite", x, height - 28, w / 2 - 2, () -> {
			quick = true;
			error = "";
			refresh();
		});
		button("Fertig", x + w / 2 + 2, height - 28, w / 2 - 2, this::onClose);
	}

	/**
	 * Builds the quick start around selection(): picking needs a player, full protection and the
	 * durability editor need a damageable item, and drop-only protection needs any non-empty item.
	 */
	private void quickStart(int x, int w) {
		Minecraft client = Minecraft.getInstance();
		ItemStack item = selection();
		GuardControl held = button(item.isEmpty() ? "1  Item auswählen" : item.getHoverName().getString(),
				x, 48, w, () -> pick(false));
		held.card("Anklicken: Item aus dem Inventar wählen", item);
		held.active = client.player != null;
		GuardControl safe = button("Werkzeug schützen", x, 90, w, () -> quickApply(true));
		safe.active = !item.isEmpty() && item.isDamageableItem();
		GuardControl drop = button("Nur vor Wegwerfen / Umbenennen schützen", x, 114, w,
				() -> quickApply(false));
		drop.active = !item.isEmpty();
		GuardControl action = button("Haltbarkeit & Teleport einstellen", x, 138, w,
				() -> editItem(item));
		action.card("Eigene Grenze + Befehl, z. B. /spawn", new ItemStack(Items.ENDER_PEARL));
		action.active = !item.isEmpty() && item.isDamageableItem();
		button("Erweitert: Items, HUD & Animationen", x, height - 54, w, () -> {
			quick = false;
			section = 0;
			error = "";
			refresh();
		});
		button("Fertig", x, height - 28, w, this::onClose);
	}

	private ItemStack selection() {
		LocalPlayer p = Minecraft.getInstance().player;
		// A picker choice wins; without one, the main-hand item is used, and without a player the
		// result is EMPTY.
		return selectedItem != null ? selectedItem : p == null
				? ItemStack.EMPTY
				: p.getMainHandItem();
	}

	/**
	 * Opens the item picker; its callback stores a copy as the selection and, when edit is true,
	 * opens the rule editor for that item.
	 */
	private void pick(boolean edit) {
		Minecraft.getInstance().gui.setScreen(new GuardItemPicker(this, item -> {
			selectedItem = item.copy();
			if (edit) {
				editItem(item);
			}
		}));
	}

	/**
	 * The first stored rule for which ToolGuard.matches accepts the item is edited as a copy; only
	 * if none matches is a new rule built, subject to the 64-rule cap.
	 */
	private void editItem(ItemStack item) {
		if (item.isEmpty()) return;
		String material = ToolGuard.material(item);
		draft = ToolGuardConfig.get().rules.stream().filter(r -> ToolGuard.matches(r, item))
				.findFirst().map(ToolGuardConfig.Rule::copy).orElse(null);
		if (draft == null) {
			if (ToolGuardConfig.get().rules.size() >= 64) {
				error = "Maximal 64 Regeln erreicht.";
				return;
			}
			draft = new ToolGuardConfig.Rule();
			draft.material = material;
			draft.name = item.getHoverName().getString();
			draft.fingerprint = ToolGuard.identity(item);
			// An empty fingerprint instead of null keeps the isEmpty check in the editor's
			// assignment toggle from failing.
			if (draft.fingerprint == null) draft.fingerprint = "";
			draft.durability = item.isDamageableItem();
		}
		quick = false;
		draftTab = 0;
		error = "";
		refresh();
	}

	/**
	 * Creates a rule for the selected item in one click. Rules are matched here by equal material
	 * only. An existing rule opens in the editor unchanged, and at 64 rules nothing is added.
	 */
	void quickApply(boolean durability) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null) return;
		ItemStack item = selection();
		if (item.isEmpty() || durability && !item.isDamageableItem()) return;
		ToolGuardConfig.Settings s = ToolGuardConfig.get();
		String material = ToolGuard.material(item);
		for (ToolGuardConfig.Rule rule : s.rules) {
			if (rule.material.equals(material)) {
				draft = rule.copy();
				quick = false;
				draftTab = 0;
				error = "Bereits eingerichtet · Einstellungen bleiben erhalten.";
				refresh();
				return;
			}
		}
		if (s.rules.size() >= 64) {
			error = "Maximal 64 Regeln · verwalte sie unter Erweitert.";
			refresh();
			return;
		}
		ToolGuardConfig.Rule rule = new ToolGuardConfig.Rule();
		rule.material = material;
		rule.name = item.getHoverName().getString();
		rule.fingerprint = ToolGuard.identity(item);
		if (rule.fingerprint == null) rule.fingerprint = "";
		rule.durability = durability;
		// Adding here would also set enabled and so switch on the other stored rules; instead the
		// new rule opens unsaved in the editor with a hint.
		if (!s.enabled && !s.rules.isEmpty()) {
			draft = rule;
			quick = false;
			draftTab = 0;
			error = "Regel prüfen · Schutz danach unter Items aktivieren.";
			refresh();
			return;
		}
		// With no existing rules, or protection already on, the rule is stored and protection
		// turned on.
		s.rules.add(rule);
		s.enabled = true;
		ToolGuardConfig.save();
		error = "Gespeichert · dieser Itemtyp ist jetzt geschützt.";
		refresh();
	}

	/**
	 * Maps the initial value to the slider's 0 to 1 position after HandMotion.bounded with min as
	 * fallback; pitch 45 in -180..180 gives (45 + 180) / 360 = 0.625. Display and setter map back
	 * with min + value * (max - min).
	 */
	private void slider(String label, int x, int y, int w, double initial, double min, double max,
			DoubleConsumer setter) {
		addRenderableWidget(new AbstractSliderButton(x, y, w, 20, Component.empty(),
				(HandMotion.bounded(initial, min, max, min) - min) / (max - min)) {
			{ updateMessage(); }
			@Override protected void updateMessage() {
				// Locale.ROOT keeps a dot as the decimal separator regardless of the client
				// language.
				setMessage(Component.literal(label + ": "
						+ String.format(Locale.ROOT, "%.2f", min + value * (max - min))));
			}
			@Override protected void applyValue() {
				setter.accept(min + value * (max - min));
			}
		});
	}

	/**
	 * Tab 0 holds durability settings, tab 1 the action locks, any other tab the commands; tabs 0
	 * and 2 both edit onLow through lowCommand.
	 */
	private void editor(int x, int w) {
		if (draftTab == 0) {
			button("Zuordnung: " + (draft.sameType ? "ganzer Itemtyp" : "gleiche Itemdaten"), x, 62, w, () -> {
				if (!readDraft()) return;
				// The assignment can only be toggled when the rule has a fingerprint; otherwise it
				// stays as it is.
				if (!draft.fingerprint.isEmpty()) draft.sameType = !draft.sameType;
				refresh();
			});
			button("Haltbarkeitsschutz: " + flag(draft.durability), x, 86, w, () -> {
				if (!readDraft()) return;
				draft.durability = !draft.durability;
				refresh();
			});
			limit = new EditBox(font, x, 124, w / 2 - 3, 20, Component.literal("Verbleibende Haltbarkeit"));
			// Seven characters fit the largest accepted point limit, 1000000.
			limit.setMaxLength(7);
			limit.setValue(Integer.toString(draft.limit));
			addRenderableWidget(limit);
			button(draft.percent ? "Rest in Prozent" : "Rest in Punkten", x + w / 2 + 3, 124,
					w / 2 - 3, () -> {
						if (!readDraft()) return;
						draft.percent = !draft.percent;
						// Switching to percent caps the limit, so 500 points becomes 100 and
						// passes readDraft's percent range next time.
						if (draft.percent) draft.limit = Math.min(100, draft.limit);
						refresh();
					});
			lowCommand = new EditBox(font, x, 166, w, 20,
					Component.literal("Automatischer Befehl an der Haltbarkeitsgrenze"));
			lowCommand.setMaxLength(257);
			lowCommand.setValue(draft.onLow);
			lowCommand.setHint(Component.literal("z. B. /spawn oder /home reparatur"));
			addRenderableWidget(lowCommand);
		} else if (draftTab == 1) {
			// No text boxes exist on this tab, so these toggles skip readDraft.
			button("Benutzung sperren: " + flag(draft.blockUse), x, 62, w,
					() -> { draft.blockUse = !draft.blockUse; refresh(); });
			button("Umbenennen sperren: " + flag(draft.blockRename), x, 86, w,
					() -> { draft.blockRename = !draft.blockRename; refresh(); });
			button("Wegwerfen sperren: " + flag(draft.blockDrop), x, 110, w,
					() -> { draft.blockDrop = !draft.blockDrop; refresh(); });
			button("Block-Platzierung sperren: " + flag(draft.blockPlace), x, 134, w,
					() -> { draft.blockPlace = !draft.blockPlace; refresh(); });
			button("Nur verzaubert: " + flag(draft.enchantedOnly), x, 158, w,
					() -> { draft.enchantedOnly = !draft.enchantedOnly; refresh(); });
		} else {
			lowCommand = new EditBox(font, x, 80, w, 20,
					Component.literal("Befehl bei Schutz-Auslösung"));
			lowCommand.setMaxLength(257);
			lowCommand.setValue(draft.onLow);
			addRenderableWidget(lowCommand);
			repairCommand = new EditBox(font, x, 126, w, 20,
					Component.literal("Befehl nach voller Reparatur"));
			repairCommand.setMaxLength(257);
			repairCommand.setValue(draft.onRepair);
			addRenderableWidget(repairCommand);
		}
		// Three equal buttons with 3 px gaps; w 380 gives 124 each.
		int third = (w - 6) / 3;
		button("Speichern", x, height - 28, third, this::saveDraft);
		button("Abbrechen", x + third + 3, height - 28, third, () -> {
			draft = null;
			error = "";
			refresh();
		});
		button("Entfernen", x + 2 * (third + 3), height - 28, third, () -> {
			// Deletes the stored rule with the draft's id and saves; for a draft that was never
			// stored, no entry matches and the list stays the same.
			ToolGuardConfig.get().rules.removeIf(rule -> rule.id.equals(draft.id));
			ToolGuardConfig.save();
			draft = null;
			error = "";
			refresh();
		});
	}

	/**
	 * Copies text-field input into draft. The limit must parse as an int within 0 to 100 in
	 * percent mode or 0 to 1000000 in point mode, so 150 in percent mode sets an error and returns
	 * false. Commands are copied raw and normalized only in saveDraft.
	 */
	private boolean readDraft() {
		if (draft == null) {
			return true;
		}
		if (limit != null) {
			try {
				int n = Integer.parseInt(limit.getValue().strip());
				if (n < 0 || n > (draft.percent ? 100 : 1_000_000)) {
					throw new NumberFormatException();
				}
				draft.limit = n;
			} catch (NumberFormatException bad) {
				error = "Ungültige Haltbarkeitsgrenze.";
				return false;
			}
		}
		if (lowCommand != null) {
			draft.onLow = lowCommand.getValue();
		}
		if (repairCommand != null) {
			draft.onRepair = repairCommand.getValue();
		}
		return true;
	}

	private void saveDraft() {
		if (!readDraft()) {
			return;
		}
		// A non-blank field that ToolGuardPolicy.command reduces to blank is rejected, and nothing
		// is stored.
		for (String text : new String[] {draft.onLow, draft.onRepair}) {
			if (!text.isBlank() && ToolGuardPolicy.command(text).isBlank()) {
				error = "Je Feld nur ein einzeiliger Serverbefehl.";
				return;
			}
		}
		draft.onLow = ToolGuardPolicy.command(draft.onLow);
		draft.onRepair = ToolGuardPolicy.command(draft.onRepair);
		List<ToolGuardConfig.Rule> rules = ToolGuardConfig.get().rules;
		int at = -1;
		// Finds the stored rule with the same id so an edit replaces it in place and keeps the
		// list order; a new rule is appended unless the cap of 64 is reached.
		for (int i = 0; i < rules.size(); i++) {
			if (rules.get(i).id.equals(draft.id)) {
				at = i;
				break;
			}
		}
		if (at < 0 && rules.size() >= 64) {
			error = "Maximal 64 Regeln erreicht.";
			return;
		}
		if (at < 0) {
			rules.add(draft);
		} else {
			rules.set(at, draft);
		}
		ToolGuardConfig.save();
		draft = null;
		// The message also tells whether the main protection switch is still off.
		error = ToolGuardConfig.get().enabled
				? "Gespeichert."
				: "Gespeichert · Hauptschutz unter Items einschalten.";
		refresh();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
			float tick) {
		// The background panel is up to 400 wide, slightly wider than init's 380 column; left
		// repeats init's column x so labels line up with the widgets.
		int w = Math.min(400, width - 12);
		int x = (width - w) / 2;
		GuardControl.panel(graphics, x, 5, w, height - 10, 0xf0151c2b);
		graphics.fill(x + 12, 6, x + w - 12, 8, Theme.bar());
		String heading = quick
				? "DEIN ITEM. DEIN SCHUTZ."
				: draft == null ? "WERKZEUGSCHUTZ & DARSTELLUNG" : draft.name;
		graphics.centeredText(font, font.plainSubstrByWidth(heading, w - 16), width / 2, 16, Theme.title());
		int left = (width - Math.min(380, width - 32)) / 2;
		if (quick) {
			graphics.centeredText(font, "Item wählen. Schutz anklicken. Fertig.", width / 2,
					31, 0xffaab8ce);
			// Extra hint lines appear only when the screen is at least 280 px tall.
			if (height >= 280) {
				graphics.centeredText(font, "Teleport nur mit deinem eigenen Befehl.",
						width / 2, 187, Theme.label());
			}
		} else if (draft != null && draftTab == 2) {
			graphics.text(font, "Bei Schutz-Auslösung (optional):", left, 66, Theme.label());
			graphics.text(font, "Nach vollständiger Reparatur:", left, 112, Theme.label());
			graphics.text(font, "Leer lassen = kein automatischer Befehl.", left, 157,
					Theme.label());
		} else if (draft != null && draftTab == 0) {
			graphics.text(font, "Bei dieser Resthaltbarkeit sperren:", left, 112, Theme.label());
			graphics.text(font, "Befehl an der Grenze (leer = keiner):", left, 152, Theme.label());
		}
		if (!quick && draft == null && section == 0 && ToolGuardConfig.get().rules.isEmpty()) {
			graphics.centeredText(font, "Noch keine Items · nimm eines in die Hand.", width / 2,
					126, Theme.label());
		}
		if (!quick && draft == null && section == 1) {
			graphics.centeredText(font, "Ausziehen nur ohne Menü und mit freiem Platz.",
					width / 2, Math.max(196, height - 64), Theme.label());
			if (height >= 280) {
				ToolGuardConfig.Settings s = ToolGuardConfig.get();
				graphics.centeredText(font, "Gesperrt: " + s.preventedUses + " Nutzungen · "
						+ s.preventedDrops + " Drops", width / 2, height - 50, Theme.label());
			}
		}
		if (!error.isEmpty()) {
			// In quick mode the error sits above the button at height - 54; elsewhere it sits just
			// above the bottom buttons.
			graphics.centeredText(font, font.plainSubstrByWidth(error, w - 20), width / 2,
					quick ? height - 66 : height - 42, 0xffff8a80);
		}
		// Widgets are extracted after the panel and texts so they appear on top of them.
		super.extractRenderState(graphics, mouseX, mouseY, tick);
	}

	@Override
	public void onClose() {
		// Presentation changes such as slider moves are saved here; an unsaved draft is dropped,
		// then the parent screen is shown again.
		ToolGuardConfig.savePresentation();
		Minecraft.getInstance().gui.setScreen(parent);
	}

}
