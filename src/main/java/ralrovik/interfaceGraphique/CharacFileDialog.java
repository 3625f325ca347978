package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ralrovik.errors.CharacterizationException;
import ralrovik.errors.SEDException;

/**
 * Window for SED characterization file visualization.
 */
public class CharacFileDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Name of the image related to the characterization file.
     */
    protected String image;

    /**
     * URL of the SED characterization File.
     */
    protected URL characUrl;

    /**
     * Label pour le champ URL du fichier de caractérisation.
     */
    protected JLabel lblURLField;

    /**
     * Champs de texte contenant l'URL du fichier de caractérisation.
     */
    protected JTextField txtURL;

    /**
     * Zone de texte contenant le contenu du fichier de caractérisation.
     */
    protected JTextArea txtCharacFile;

    /**
     * Constructor for a JDialog centered in the screen (no parent).
     * 
     * @param imageName
     *            name of the image
     * @param characFile
     *            URL of the characterization file
     * @exception SEDException
     *                if the characFile is null
     */
    public CharacFileDialog(String imageName, URL characFile)
            throws SEDException {
        this(null, imageName, characFile);
    }

    /**
     * Constructor for a JDialog tied to the given parent frame.
     * 
     * @param owner
     *            the frame which is the parent
     * @param imageName
     *            name of the image
     * @param characFile
     *            URL of the characterization file
     * @exception SEDException
     *                if the characFile is null
     */
    public CharacFileDialog(Frame owner, String imageName, URL characFile)
            throws SEDException {

        // A null owner gives a dialog with no parent frame.
        super(owner);

        // A null URL is rejected before any component is built, so nothing is shown.
        if (characFile == null) {
            throw new SEDException("No Characterization file",
                    "CharacFileDialog constructor",
                    "No Characterization file has been given !");
        }
        image = imageName;
        characUrl = characFile;

        lblURLField = new JLabel("URL: ");
        lblURLField.setFont(lblURLField.getFont().deriveFont(Font.BOLD));

        // The caret is set to 0 so the start of a long URL stays visible.
        txtURL = new JTextField(characUrl.toString(), 45);
        txtURL.setCaretPosition(0);
        txtURL.setEditable(false);

        JPanel panURL = new JPanel(new BorderLayout());
        panURL.add(lblURLField, BorderLayout.WEST);
        panURL.add(txtURL, BorderLayout.CENTER);

        txtCharacFile = new JTextArea(20, 50);
        txtCharacFile.setEditable(false);
        JScrollPane panCharacFile = new JScrollPane(txtCharacFile);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panURL, BorderLayout.NORTH);
        getContentPane().add(panCharacFile, BorderLayout.CENTER);

        // Lecture du fichier de caractérisation :
        int nbLignes = 0;
        // The stream is closed on every path, a failed read included.
        try (InputStream stream = characUrl.openStream()) {

            BufferedReader buf = new BufferedReader(new InputStreamReader(stream));

            txtCharacFile.setText("");

            String ligne = "";
            while ((ligne = buf.readLine()) != null) {
                // readLine strips line terminators, so each line is re-terminated with "\n".
                txtCharacFile.append(ligne + "\n");
                nbLignes++;
            }

            txtCharacFile.setCaretPosition(0);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setTitle("Characterization file"
                    + (image != null ? " of " + image : ""));

            pack();

            setResizable(true);
            // The dialog is modal and made visible inside the constructor, so the constructor
            // returns only after the user closes it.
            setModal(true);

            setVisible(true);
        } catch (IOException e) {
            // The flag is true when the URL ends in ".xml".
            throw new CharacterizationException(imageName,
                    characUrl.toString(),
                    characUrl.toString().endsWith(".xml"),
                    CharacterizationException.READING_ERROR, nbLignes, e);

        }

    }

}
