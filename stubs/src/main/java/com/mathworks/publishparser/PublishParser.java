/*
 * Stand-in for MATLAB's publishing parser (outside code, loaded by reflection): turns MATLAB code
 * into a live script with the code as one code paragraph.
 */
package com.mathworks.publishparser;

import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class PublishParser {

    private PublishParser() {
    }

    public static OpcPackage convertMToRichScript(String parentDir, String code) {
        String text = code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return OpcUtils.createOpcPackage("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document "
            + "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:pPr>"
            + "<w:pStyle w:val=\"code\"/></w:pPr><w:r><w:t xml:space=\"preserve\">" + text
            + "</w:t></w:r></w:p></w:body></w:document>", null, null);
    }

    public static OpcPackage convertMToRichScript(File mFile) throws IOException {
        return convertMToRichScript(mFile.getParent(), new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8));
    }
}
