package ralrovik.interfaceGraphique;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the progress component of a synchronization listener and stops its timer.
 */
class ProgressHidingListener implements ActionListener {
	final SEDFrame.SynchronizePropertyChangeListener listener;

	ProgressHidingListener(SEDFrame.SynchronizePropertyChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Stopping the timer makes the hiding happen once, even when the timer repeats.
	 */
	public void actionPerformed(ActionEvent e) {
		listener.progress.setVisible(false);
		listener.timVisible.stop();
	}
}
