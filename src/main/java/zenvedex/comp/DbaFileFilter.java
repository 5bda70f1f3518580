package zenvedex.comp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file extension; directories always pass so the user can move
 * through them.
 */
public class DbaFileFilter extends FileFilter {

    private String extension = null;
    private String description = null;

    /**
     * @param extension   extension without the dot, e.g. "ini"; compared without regard to case
     * @param description text shown in the chooser's filter list
     */
    public DbaFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // Only the final suffix counts: with extension "gz", "a.tar.gz" and "B.GZ" pass, but a
        // file named just "gz" does not.
        return f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription() {
        return description;
    }
}
