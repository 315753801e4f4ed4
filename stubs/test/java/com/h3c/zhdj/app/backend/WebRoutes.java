/*
 * Backend replacement (test scope): the pictures that the app's pages link to (the splash advert), from
 * the seed's "web" section: each is drawn here as a PNG of the size and colour that the seed gives it.
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class WebRoutes {

    static void install(final Backend backend) {
        backend.openRoute("GET", "web/pictures/{name}", call -> {
            JSONObject pictures = backend.data.getJSONObject("web").getJSONObject("pictures");
            JSONObject picture = pictures.optJSONObject(call.path.get("name"));
            if (picture == null) {
                return new MockResponse().setResponseCode(404);
            }
            BufferedImage image = new BufferedImage(picture.getInt("width"), picture.getInt("height"),
                    BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.decode(picture.getString("color")));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
        });
    }
}
