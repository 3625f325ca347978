// STAND-IN: replaces the host's VOTable markups interface, which cannot be had here.
// The plug-in's VOTableParser implements it and uses none of its members.
package cds.savot.common;

public interface Markups {
}
