import com.mathworks.services.Browseable;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;
import com.mathworks.services.editordataservice.EditorDataServiceInitialize;
import com.mathworks.services.lmgr.WebDataStartup;
import java.awt.GraphicsEnvironment;
import com.mathworks.util.event.GlobalEventManager;

/**
 * Does MATLAB's part in starting the services library: run by the README's example command.
 */
public class Example {
    public static void main(String[] args) throws ClassNotFoundException {
        // Web licensing, started by WebDataStartup's static block when MATLAB loads the class (off unless
        // enabled; the online licence server stand-in refuses every session)
        Class.forName(WebDataStartup.class.getName());

        ObjectRegistry registry = ObjectRegistry.getRegistry();
        Browseable matlab = ObjectRegistry.getMatlabRegistry();
        registry.register("Command Window", matlab);
        registry.register("Editor", matlab);
        for (Object top : registry.getTopLevelObjects()) {
            System.out.println(((Browseable) top).browseableDisplayObject() + ": " + registry.getChildren(top));
        }

        Prefs.setIntegerPref("ExampleStarts", Prefs.getIntegerPref("ExampleStarts") + 1);
        System.out.println("Preferences in " + Prefs.getPropertyDirectory() + ", started "
            + Prefs.getIntegerPref("ExampleStarts") + " time(s)");

        System.out.println("Key bindings: current set " + MatlabKeyBindings.getManager().getCurrentKeyBindingSet()
            + ", legacy set " + MatlabKeyBindings.getPlatformLegacySetID());

        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("No display: the connector clipboard service needs the system clipboard");
        } else {
            ConnectorClipboardService.getInstance();
            System.out.println("Connector clipboard service started");
        }

        EditorDataServiceInitialize.initialize();
        System.out.println("Editor data service waiting for clients on /editordataservice/start");

        // MATLAB fires "shutdown" when it ends: the services save and dispose themselves
        GlobalEventManager.fireEvent("shutdown");
    }
}
