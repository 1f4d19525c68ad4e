// Stand-in for Blaze3D's com.mojang.blaze3d.Blaze3D: opening a link or folder for the user. This client has no
// desktop, so what would open is printed as "[OPEN] <uri>".
package com.mojang.blaze3d;

import java.net.URI;
import java.nio.file.Path;

public final class Blaze3D {
    private Blaze3D() {}

    public static void openUri(URI uri) {
        System.out.println("[OPEN] " + uri);
    }

    public static void openPath(Path path) {
        openUri(path.toUri());
    }
}
