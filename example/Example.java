import com.mathworks.services.Browseable;
import com.mathworks.services.ObjectRegistry;

/**
 * Does MATLAB's part in starting the services library: run by the README's example command.
 */
public class Example {
    public static void main(String[] args) {
        ObjectRegistry registry = ObjectRegistry.getRegistry();
        Browseable matlab = ObjectRegistry.getMatlabRegistry();
        registry.register("Command Window", matlab);
        registry.register("Editor", matlab);
        for (Object top : registry.getTopLevelObjects()) {
            System.out.println(((Browseable) top).browseableDisplayObject() + ": " + registry.getChildren(top));
        }
    }
}
