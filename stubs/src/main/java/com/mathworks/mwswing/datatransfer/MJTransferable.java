/*
 * Stand-in for MathWorks' com.mathworks.mwswing.datatransfer.MJTransferable (outside code): data of
 * one flavor (a String, an InputStream or an image), or the union of several transferables.
 */
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MJTransferable implements Transferable {

    private final Object fData;
    private final DataFlavor fFlavor;

    public MJTransferable(Object data, DataFlavor flavor) {
        fData = data;
        fFlavor = flavor;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {fFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return fFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return fData;
    }

    /** @return a transferable offering the flavors of all the parts, each from the first part that has it */
    public static Transferable getCombinedTransferable(Transferable[] parts) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                Set<DataFlavor> flavors = new LinkedHashSet<>();
                for (Transferable part : parts) {
                    flavors.addAll(List.of(part.getTransferDataFlavors()));
                }
                return flavors.toArray(new DataFlavor[0]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return List.of(getTransferDataFlavors()).contains(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                for (Transferable part : parts) {
                    if (part.isDataFlavorSupported(flavor)) {
                        return part.getTransferData(flavor);
                    }
                }
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }
}
