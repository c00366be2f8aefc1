/*
 * Part of StubServer: stands in for the image files of the app's backend (user, prediction,
 * channel and poll pictures) and of Bing's image results. Each picture is drawn in memory from
 * its name, so the same name always gives the same PNG; uploads replace a name's picture.
 */
package it.called.stub;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

final class StubImages {

    private final Map<String, byte[]> mImages = new HashMap<>();

    /** The stored or drawn PNG for a name; thumbnails are drawn smaller. */
    synchronized byte[] get(String name, boolean thumbnail) throws IOException {
        String key = name + (thumbnail ? "#thumb" : "");
        byte[] png = mImages.get(key);
        if (png == null) {
            png = draw(name, thumbnail ? 160 : 640, thumbnail ? 100 : 400);
            mImages.put(key, png);
        }
        return png;
    }

    synchronized void put(String name, byte[] image) {
        mImages.put(name, image);
        mImages.put(name + "#thumb", image);
    }

    /** Width and height of an uploaded picture, or null when it is not an image ImageIO reads. */
    static int[] size(byte[] image) {
        try {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
            return decoded == null ? null : new int[]{decoded.getWidth(), decoded.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] draw(String name, int width, int height) throws IOException {
        Random random = new Random(name.hashCode());
        Color from = Color.getHSBColor(random.nextFloat(), 0.55f, 0.85f);
        Color to = Color.getHSBColor(random.nextFloat(), 0.65f, 0.45f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, from, width, height, to));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 6; i++) {
            int size = (int) (Math.min(width, height) * (0.15 + random.nextFloat() * 0.4));
            g.setColor(new Color(255, 255, 255, 40 + random.nextInt(80)));
            g.fillOval(random.nextInt(width) - size / 2, random.nextInt(height) - size / 2, size, size);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
