/*
 * Loads a quad mesh from a class-path text resource into a cached vertex array and emits it into a
 * vertex consumer, either whole or cut to a depth window. render and renderClipped draw at once
 * from a pose stack. submit and submitClipped hand the same drawing to a SubmitNodeCollector to
 * run later. invalidate clears the cache so the next draw rereads the file.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A static mesh exported from Blockbench, read from the class path on first use and dropped on a
 * resource reload. A .eamesh file holds one vertex per line, "x y z u v" in block units; every four
 * vertices make a quad. An empty file is a blank mesh.
 */
public final class BlockbenchStaticMesh {
    private final Identifier mesh;
    private final Identifier texture;
    /**
     * Null until the first draw loads it, and again after invalidate.
     */
    private float[][] vertices;

    public BlockbenchStaticMesh(Identifier mesh, Identifier texture) {
        this.mesh = mesh;
        this.texture = texture;
    }

    public void invalidate() {
        vertices = null;
    }

    private float[][] vertices() {
        if (vertices != null) return vertices;
        // The mesh id's path is used as written under assets/<namespace>, so it must include the
        // file name and extension.
        String path = "/assets/" + mesh.getNamespace() + "/" + mesh.getPath();
        List<float[]> read = new ArrayList<>();
        try (InputStream in = BlockbenchStaticMesh.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("missing mesh " + mesh);
            BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = lines.readLine()) != null; ) {
                if (line.isBlank()) continue;
                // Only the first five tokens are read, so extra tokens are ignored; a line with
                // fewer than five, or a token that is not a number, throws.
                String[] v = line.trim().split("\\s+");
                float[] vertex = new float[5];
                for (int i = 0; i < 5; i++) vertex[i] = Float.parseFloat(v[i]);
                read.add(vertex);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Checked after the whole file is read, so a count such as 6 throws instead of leaving
        // half a quad.
        if (read.size() % 4 != 0) throw new IllegalStateException("mesh " + mesh + " is not made of quads");
        // The cache is set only on success, so a failed load is tried again on the next draw.
        return vertices = read.toArray(float[][]::new);
    }

    public void render(PoseStack pose, VertexConsumer out, int light, int overlay, int rgb, int alpha) {
        // from 0 and to 1 with infinite bounds make the window the mesh's full depth, so clamping
        // leaves every vertex as it is.
        renderClipped(pose, out, light, overlay, rgb, alpha, 0, 1, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    /**
     * Draws the part of the mesh between the fractions from and to of its depth (z) extent that also
     * lies between minZ and maxZ; quads wholly outside are skipped, the rest are flattened onto the bounds.
     */
    public void renderClipped(PoseStack pose, VertexConsumer out, int light, int overlay, int rgb, int alpha,
            float from, float to, double maxZ, double minZ) {
        renderClipped(pose.last().pose(), out, light, overlay, rgb, alpha, from, to, maxZ, minZ);
    }

    private void renderClipped(Matrix4f matrix, VertexConsumer out, int light, int overlay, int rgb, int alpha,
            float from, float to, double maxZ, double minZ) {
        float[][] v = vertices();
        if (v.length == 0) return;
        // The depth range covers the whole mesh, so from and to are fractions of all quads
        // together, not of each quad.
        float zMin = Float.POSITIVE_INFINITY, zMax = Float.NEGATIVE_INFINITY;
        for (float[] vertex : v) {
            zMin = Math.min(zMin, vertex[2]);
            zMax = Math.max(zMax, vertex[2]);
        }
        // Example: depth 0 to 1, from 0.25, to 0.75, minZ 0.5 and maxZ infinite give lo 0.5 and hi
        // 0.75. A quad spanning 0 to 0.4 is skipped, and one spanning 0.4 to 0.6 is drawn with its
        // 0.4 vertices moved to 0.5. Callers keep lo at or below hi, since Math.clamp throws when
        // its minimum exceeds its maximum.
        double lo = Math.max(minZ, zMin + from * (zMax - zMin));
        double hi = Math.min(maxZ, zMin + to * (zMax - zMin));
        // Puts alpha in the top byte above the low 24 bits of rgb; for example alpha 0x80 with rgb
        // 0xFF0000 gives 0x80FF0000.
        int color = alpha << 24 | rgb & 0xFFFFFF;
        for (int q = 0; q < v.length; q += 4) {
            float low = Math.min(Math.min(v[q][2], v[q + 1][2]), Math.min(v[q + 2][2], v[q + 3][2]));
            float high = Math.max(Math.max(v[q][2], v[q + 1][2]), Math.max(v[q + 2][2], v[q + 3][2]));
            if (high < lo || low > hi) continue;
            for (int i = q; i < q + 4; i++) {
                // Depth is clamped in mesh coordinates before the pose transform, and u and v are
                // kept, so a cut quad's texture is squashed, not trimmed.
                Vector3f p = matrix.transformPosition(new Vector3f(v[i][0], v[i][1],
                        (float) Math.clamp(v[i][2], lo, hi)));
                out.addVertex(p.x, p.y, p.z).setColor(color).setUv(v[i][3], v[i][4])
                        .setOverlay(overlay).setLight(light);
            }
        }
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, RenderType type, int light, int overlay,
            int rgb, int alpha) {
        // The mesh is loaded when the collector runs this callback, so a missing or malformed file
        // throws then rather than here.
        collector.submitCustomGeometry(pose, type, (p, out) -> renderClipped(p.pose(), out, light, overlay, rgb,
                alpha, 0, 1, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY));
    }

    public void submitClipped(PoseStack pose, SubmitNodeCollector collector, RenderType type, int light,
            int overlay, int rgb, int alpha, float from, float to, double maxZ, double minZ) {
        collector.submitCustomGeometry(pose, type,
                (p, out) -> renderClipped(p.pose(), out, light, overlay, rgb, alpha, from, to, maxZ, minZ));
    }
}
