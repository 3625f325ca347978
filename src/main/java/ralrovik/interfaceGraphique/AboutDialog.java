/*
 * Builds a modal, fixed-size about dialog whose only content is a green label rendering an HTML
 * message. The message is assembled once by getAboutMsg during construction, with image tags
 * pointing at icon resources found through the class loader. The dialog is left hidden until the
 * caller shows it.
 */
package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import ralrovik.plugin.RalroVik;

public class AboutDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public final String aboutMsg;

	protected final JLabel lblAbout;

	public AboutDialog(JFrame parent) {
		super(parent);

		// getAboutMsg is final, so calling it from the constructor cannot run an overriding
		// version before a subclass is initialised.
		aboutMsg = getAboutMsg();
		lblAbout = new JLabel(aboutMsg);
		lblAbout.setForeground(new Color(0,128,0));
		lblAbout.setFont(lblAbout.getFont().deriveFont(14f));
		
		// build the GUI:
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lblAbout, BorderLayout.CENTER);

		// set the frame/dialog properties:
		setTitle("About RalroVik");
		// Closing only hides the dialog, so the same instance can be shown again, and releasing it
		// is left to the caller, as main does with dispose.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		// Applied after pack, this overrides the packed size, so the dialog is 500 by 500 pixels
		// whatever the message length.
		setSize(new Dimension(500, 500));
		setResizable(false);
		setModal(true);

		// center the JDialog:
		setLocationRelativeTo(parent);

		// Construction never shows the dialog; since it is modal, a later setVisible(true) blocks
		// the calling thread until the dialog is hidden.
		setVisible(false);
	}

	public final String getAboutMsg() {
		// Each img src is the text form of a resource URL, so Swing's HTML renderer loads the
		// icons from the classpath.
		String msg = "<html>"
				+
				"<h1 align=\"center\"><img src=\""+getClass().getResource(RalroVik.ICONS_DIR + "sed.gif")+"\"></img> RalroVik <sub style=\"font-size: 12\"><i>"+
				
				               RalroVik.VERSION+                
				               
				               "</i></sub></h1>"+                
				               
				               
				               "<hr></hr>"+
				               "<br></br>"+
				               "<b><p style=\"font-size: 14; color: navy; text-indent: 20px; text-align: justify;\">"+
				               "RalroVik is an Aladin plugin which allows to generate SEDs (Spectral Energy Distribution) in an interactive manner from images loaded in Aladin."+
				               "</p></b>"+
				               
				               "<br></br><p style=\"color: navy; text-indent: 20px; text-align: justify;\"><u>Functionalities:</u>"+
				               "<ul color=\"navy\">"+
				               "<li>Generate a spectrum by clicking or drawing a region in Aladin</li>"+
				               "<li>Update built spectra if the associated images or drawings are modified</li>"+
				               "<li>Export figure</li>"+
				               "<li>Save spectra in several formats (ASCII, XML, VOTable)</li>"+
				               "<li>Send a spectrum to a SAMP compatible application (e.g. VOSpec, Splat-VO, Topcat, ...)</li>"+
				               "<li>Perform operations between spectra</li>"+
				               "<li>Manage images metadata thanks to the Characterization Data Model</li>"+
				               "</ul></p>"+
				               
				               "<br></br><i><p color=\"navy\" align=\"center\">"+
				               	    "RalroVik is developed by Jane Doe (Example Lab) <br></br>"+
				               	     " &copy Example Institute 2010 <br></br>"+	 
				               	     "<img src=\""+getClass().getResource(RalroVik.ICONS_DIR + "aida.png")+"\"></img>"+
				               	     "<img src=\""+getClass().getResource(RalroVik.ICONS_DIR + "cds.gif")+"\"></img>"+
				               "</p></i>"+
				               
				"</html>";
		return msg;
	}

	/* FOR TESTING */
	public static final void main(String[] args) {
		AboutDialog about = new AboutDialog(null);
		// With a null parent the dialog is centred on the screen; this call blocks until the
		// window is closed, and dispose then releases it.
		about.setVisible(true);
		about.dispose();
	}
}
