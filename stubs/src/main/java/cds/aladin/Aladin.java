// STAND-IN: a plain stand-in of the host program, which is not rebuilt here. It keeps a stack of
// planes in creation order, loads FITS images, holds drawn circles and polygons, tells its
// observers of stack changes, and starts the plug-in in main() as the host would.
package cds.aladin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import cds.tools.VOApp;
import cds.tools.VOObserver;

public class Aladin {

	/** Label of the plane created by the first draw command. */
	private static final String DRAWING = "Drawing";

	private final List<AladinData> stack = new CopyOnWriteArrayList<AladinData>();
	private final Map<VOObserver, Integer> observers = new LinkedHashMap<VOObserver, Integer>();

	/** Labels of the planes, in creation order. */
	public String[] getAladinStack() {
		List<String> labels = new ArrayList<String>();
		for (AladinData plane : stack)
			labels.add(plane.getLabel());
		return labels.toArray(new String[0]);
	}

	public AladinData getAladinData(String label) throws AladinException {
		for (AladinData plane : stack)
			if (plane.getLabel().equals(label))
				return plane;
		throw new AladinException("No plane labelled \"" + label + "\"");
	}

	/** The mask replaces the observer's earlier one; 0 removes the observer. */
	public synchronized void addObserver(VOObserver o, int mask) {
		if (mask == 0)
			observers.remove(o);
		else
			observers.put(o, mask);
	}

	/** Runs a command: load, draw circle(...), draw polygon(...), rm; others are only echoed. */
	public String execCommand(String cmd) {
		String c = cmd.trim();
		try {
			if (c.startsWith("load "))
				stack.add(new AladinData(new File(c.substring(5).trim())));
			else if (c.startsWith("draw circle(") || c.startsWith("draw polygon(")) {
				String[] args = c.substring(c.indexOf('(') + 1, c.lastIndexOf(')')).split(",");
				double[] v = new double[args.length];
				for (int i = 0; i < v.length; i++)
					v[i] = Double.parseDouble(args[i].trim());
				draw(c.startsWith("draw circle("), v);
			} else if (c.startsWith("rm "))
				stack.remove(getAladinData(c.substring(3).trim()));
			else {
				System.out.println("[host] " + c);
				return "";
			}
		} catch (Exception e) {
			System.out.println("[host] error in \"" + c + "\": " + e.getMessage());
			return e.getMessage();
		}
		stackEvent();
		return "";
	}

	public void execAsyncCommand(String cmd) {
		execCommand(cmd);
	}

	private void draw(boolean circle, double[] v) throws AladinException {
		AladinData drawing;
		try {
			drawing = getAladinData(DRAWING);
		} catch (AladinException e) {
			stack.add(drawing = new AladinData(DRAWING));
		}
		if (circle) {
			if (v.length != 3)
				throw new AladinException("circle(ra,dec,radius) expected");
			drawing.objs.add(new Obj("Circle", v[0], v[1], v[2], null));
		} else {
			if (v.length < 6 || v.length % 2 != 0)
				throw new AladinException("polygon(ra1,dec1,ra2,dec2,ra3,dec3[,...]) expected");
			List<Obj> vertices = new ArrayList<Obj>();
			for (int i = 0; i < v.length - 2; i += 2)
				vertices.add(new Obj("Line+", v[i], v[i + 1], 0, null));
			Obj last = new Obj("Line", v[v.length - 2], v[v.length - 1], 0, vertices);
			vertices.add(last);
			drawing.objs.addAll(vertices);
		}
	}

	/** Tells every observer listening to stack events (mask bit 8) that the stack changed. */
	private void stackEvent() {
		Map<VOObserver, Integer> copy;
		synchronized (this) {
			copy = new LinkedHashMap<VOObserver, Integer>(observers);
		}
		for (Map.Entry<VOObserver, Integer> e : copy.entrySet())
			if ((e.getValue() & 8) != 0 && e.getKey() instanceof VOApp)
				((VOApp)e.getKey()).execCommand("info stackEvent");
	}

	/** Runs each argument as a command, starts the plug-in, then runs the commands typed on the
	 * standard input, one a line; "quit" stops the plug-in. Ends once the plug-in has stopped. */
	public static void main(String[] args) throws Exception {
		Aladin aladin = new Aladin();
		for (String arg : args)
			aladin.execCommand(arg);
		final ralrovik.plugin.RalroVik plugin = new ralrovik.plugin.RalroVik();
		plugin.aladin = aladin;
		plugin.exec();

		Thread input = new Thread() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null; ) {
						if (line.trim().equals("quit"))
							SwingUtilities.invokeLater(new Runnable() { public void run() { plugin.cleanup(); } });
						else if (line.trim().length() > 0)
							plugin.aladin.execCommand(line);
					}
				} catch (Exception e) {
					System.out.println("[host] " + e);
				}
			}
		};
		input.setDaemon(true);
		input.start();
		while (plugin.isRunning())
			Thread.sleep(200);
		System.exit(0);
	}
}
