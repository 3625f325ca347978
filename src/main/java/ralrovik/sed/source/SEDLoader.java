package ralrovik.sed.source;

import ralrovik.plugin.MySwingWorker;

/** Une instance de ce worker permet d'effectuer le chargement du SED d'une source.<br>
 * Il doit remplir le SED créé par la source selon les données chargées.
 */
public abstract class SEDLoader extends MySwingWorker {

}
