/*
 * Part of the server stand-in for the game's backend (see BackendServer): reads the SDK's own
 * settings file, so the server and the client share port, iv and keys.
 */
package com.misarel.stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import com.misarel.hei.adapter.ChannelAdapterBase;

/**
 * The keys of src/main/assets/gsp_config.properties the backend needs: the port of gsp_login_host,
 * the init iv and key (gsp_init_iv, gsp_init_secret), the cube credentials and the pay channels of
 * the channel adapters gsp_class_names names.
 */
final class ServerSettings {
    static final String FILE = "gsp_config.properties";

    final int port;
    final String initIv;
    final String initSecret;
    final String cubeAppId;
    final String cubeKeyId;
    final String cubeKey;
    /** The payment types of those adapters, the names ChannelAdapterFactory lets the SDK pay with. */
    final Set<String> payChannels = new TreeSet<>();

    private ServerSettings(Properties p) {
        String loginHost = p.getProperty("gsp_login_host", "").trim();
        if (loginHost.isEmpty()) {
            throw new IllegalStateException("gsp_login_host is not set in " + FILE);
        }
        int p0 = URI.create(loginHost).getPort();
        port = p0 > 0 ? p0 : 80;
        initIv = p.getProperty("gsp_init_iv", "").trim();
        initSecret = p.getProperty("gsp_init_secret", "").trim();
        cubeAppId = p.getProperty("gsp_cube_appid", "").trim();
        cubeKeyId = p.getProperty("gsp_cube_keyid", "").trim();
        cubeKey = p.getProperty("gsp_cube_key", "").trim();
        for (String code : p.getProperty("gsp_class_names", "").split(",")) {
            try {
                ChannelAdapterBase adapter = (ChannelAdapterBase) Class.forName("com.misarel.hei.channel.ChannelAdapter"
                        + code.trim()).getDeclaredConstructor().newInstance();
                for (String type : adapter.getPaymentTypes().split(",")) {
                    if (!type.isEmpty()) {
                        payChannels.add(type);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // a name without its adapter class (the SDK skips it too)
            }
        }
    }

    /**
     * The copy on the class path (assets/ or the root) first, else the file of the source tree.
     */
    static ServerSettings load() {
        Properties p = new Properties();
        try (InputStream in = open()) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        return new ServerSettings(p);
    }

    private static InputStream open() throws IOException {
        ClassLoader cl = ServerSettings.class.getClassLoader();
        for (String name : new String[]{"assets/" + FILE, FILE}) {
            InputStream in = cl.getResourceAsStream(name);
            if (in != null) {
                return in;
            }
        }
        return new FileInputStream(new File("src/main/assets/" + FILE));
    }
}
