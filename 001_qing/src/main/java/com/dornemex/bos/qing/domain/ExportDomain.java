package com.dornemex.bos.qing.domain;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Exports executed models as files. Drawing a card is the host's chart renderer; here a plain
 * stand-in for it draws a framed image of the requested size.
 */
public class ExportDomain {

    /**
     * Writes the card drawn at width x height into the file, in the image format given (e.g. png).
     */
    public void doExportSquareImage(int width, int height, IQingFile file, ModelBook squareModel,
            SquareExecuteDomain executeDomain, final String format) throws IOException {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(Color.GRAY);
            graphics.drawRect(0, 0, width - 1, height - 1);
        } finally {
            graphics.dispose();
        }
        file.write(new IWriteCall() {
            public void call(OutputStream outputStream) throws IOException {
                ImageIO.write(image, format, outputStream);
            }
        }, true);
    }
}
