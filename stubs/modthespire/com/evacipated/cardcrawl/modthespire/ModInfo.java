// Stand-in for the mod loader's (ModTheSpire) ModInfo: a mod's id, name, version and
// dependencies, read from the ModTheSpire.json at the root of its jar.
package com.evacipated.cardcrawl.modthespire;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ModInfo {
    @SerializedName("modid")
    public String ID = "";
    @SerializedName("name")
    public String Name = "";
    @SerializedName("version")
    public String ModVersion = "";
    @SerializedName("author_list")
    public String[] Authors = new String[0];
    @SerializedName("description")
    public String Description = "";
    @SerializedName("dependencies")
    public String[] Dependencies = new String[0];
    @SerializedName("optional_dependencies")
    public String[] OptionalDependencies = new String[0];
    public transient URL jarURL;

    public ModInfo() {
    }

    /**
     * Returns null, after a line on System.err, when the jar or its ModTheSpire.json can't be read.
     */
    public static ModInfo ReadModInfo(File jar) {
        try (JarFile jarFile = new JarFile(jar)) {
            ZipEntry entry = jarFile.getEntry("ModTheSpire.json");
            if (entry == null) {
                System.err.println("ReadModInfo: no ModTheSpire.json in " + jar);
                return null;
            }
            ModInfo info;
            try (InputStream in = jarFile.getInputStream(entry);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                info = new Gson().fromJson(reader, ModInfo.class);
            }
            if (info == null) {
                System.err.println("ReadModInfo: empty ModTheSpire.json in " + jar);
                return null;
            }
            // An explicit null in the json replaces the defaults.
            if (info.Authors == null) {
                info.Authors = new String[0];
            }
            if (info.Dependencies == null) {
                info.Dependencies = new String[0];
            }
            if (info.OptionalDependencies == null) {
                info.OptionalDependencies = new String[0];
            }
            info.jarURL = jar.toURI().toURL();
            return info;
        } catch (Exception e) {
            System.err.println("ReadModInfo: cannot read " + jar + ": " + e);
            return null;
        }
    }

    @Override
    public String toString() {
        return ID;
    }
}
