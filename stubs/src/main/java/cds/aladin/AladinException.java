// STAND-IN: replaces the host program's exception, which cannot be had here.
package cds.aladin;

public class AladinException extends Exception {

	private static final long serialVersionUID = 1L;

	public AladinException(String message) {
		super(message);
	}
}
