package ralrovik.interfaceGraphique;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Implements FileFilter interface, particularly designed to use with
 * JFileChooser with different file extensions.
 * Associates multiple extensions with a single description.
 */

public class ExportFileFilter extends FileFilter {

    public final String filterName;
    /**
     * The array is kept as given, not copied, and getExtensions returns that same array.
     */
    public final String[] types;

    public ExportFileFilter(String extension) {
        this(extension, null);
    }

    public ExportFileFilter(String[] extensions) {
        this(extensions, null);
    }

    public ExportFileFilter(String extension, String name) {
        this(new String[]{extension}, name);
    }

    public ExportFileFilter(String[] extensions, String name) {
        super();

        types = extensions;
        filterName = name;
    }

    /**
     * Get the filter name.
     *
     * @return the filter name, or null if none was given
     */
    public final String getFilterName() {
        return filterName;
    }

    /**
     * The first extension is the primary one. An empty array makes this throw
     * ArrayIndexOutOfBoundsException.
     */
    public final String getExtension() {
        return types[0];
    }

    public final String[] getExtensions() {
        return types;
    }

    // implements javax.swing.filechooser.FileFilter
    @Override
    public final boolean accept(File f) {
        // Directories are always accepted so a JFileChooser can still navigate into them.
        if (f.isDirectory()) {
            return true;
        }
        String ext = getExtension(f);
        if (ext == null) {
            return false;
        }
        boolean accepted = false;
        for (int i = 0; i < types.length && !accepted; i++) {
            // Matching ignores case, and the loop stops at the first match.
            accepted = ext.equalsIgnoreCase(types[i]);
        }
        return accepted;
    }

    // The description of this filter
    @Override
    public final String getDescription() {
        String desc = "";
        if (filterName == null) {
            // With no name, {"fits","txt"} is described as ".FITS; .TXT".
            if (types.length > 0) {
                desc = "." + types[0].toUpperCase();
            }
            for (int i = 1; i < types.length; i++) {
                desc += "; ." + types[i].toUpperCase();
            }
        } else {
            desc = filterName;
        }
        return desc;
    }

    /**
     * Gets the extension of a file.
     */
    public static final String getExtension(File f) {
        String ext = f.getName();
        // Uses the text after the last dot: "spec.tar.gz" gives "gz". No dot (index 0) or a
        // trailing dot (index equal to length) gives null.
        int index = ext.lastIndexOf('.') + 1;
        if (index > 0 && index < ext.length()) {
            return ext.substring(index).trim().toLowerCase();
        } else {
            return null;
        }
    }
}
