package elementos;

import static org.junit.jupiter.api.Assertions.*;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class CorreoTest {
    @Test
    void generaElPdfDeBienvenidaConLogoYDatosDeAcceso() throws Exception {
        File pdf = new File("Bienvenida_Ana_María_López.pdf");
        try {
            new Correo().generarPDFBienvenida("Ana María López", "ana@boutique.com", "Clave#1", "Vendedora");
            PdfReader lector = new PdfReader(pdf.getPath());
            String texto = PdfTextExtractor.getTextFromPage(lector, 1);
            for (String dato : List.of("Ana María López", "ana@boutique.com", "Clave#1", "Vendedora")) {
                assertTrue(texto.contains(dato), dato);
            }
            PdfDictionary imagenes = lector.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            assertEquals(PdfName.IMAGE, imagenes.getAsStream(imagenes.getKeys().iterator().next()).get(PdfName.SUBTYPE));
            lector.close();
        } finally {
            pdf.delete();
        }
    }
}
