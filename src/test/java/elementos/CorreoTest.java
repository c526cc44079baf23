/*
 * Tests Correo against an in-memory GreenMail SMTP server on a dynamic port that knows one account
 * and its password. Before each test the JVM-wide mail.smtp.host and mail.smtp.port properties are
 * pointed at that server, so mail reaches it only if Correo reads them when sending. The tests
 * check the welcome PDF's text and embedded image, the message sent by Correo.main, delivery to
 * several recipients with only existing attachments, and that a wrong password sends nothing.
 */
package elementos;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.mail.AuthenticationFailedException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class CorreoTest {
    /**
     * The registered user makes sends with the matching password succeed, while any other password
     * is rejected at authentication.
     */
    @RegisterExtension
    static GreenMailExtension servidor = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("tucorreo@gmail.com", "tucontraseña"));

    @BeforeEach
    void apuntarAlServidor() {
        // System properties are global and the port changes each run, so they are set again before
        // every test.
        System.setProperty("mail.smtp.host", servidor.getSmtp().getBindTo());
        System.setProperty("mail.smtp.port", String.valueOf(servidor.getSmtp().getPort()));
    }

    @Test
    void generaElPdfDeBienvenidaConLogoYDatosDeAcceso() throws Exception {
        // The expected name joins the person's name with underscores, e.g. "Ana María López" gives
        // Bienvenida_Ana_María_López.pdf in the working directory; the finally block deletes it
        // even when an assertion fails.
        File pdf = new File("Bienvenida_Ana_María_López.pdf");
        try {
            new Correo().generarPDFBienvenida("Ana María López", "ana@boutique.com", "Clave#1", "Vendedora");
            PdfReader lector = new PdfReader(pdf.getPath());
            String texto = PdfTextExtractor.getTextFromPage(lector, 1);
            for (String dato : List.of("Ana María López", "ana@boutique.com", "Clave#1", "Vendedora")) {
                assertTrue(texto.contains(dato), dato);
            }
            // Takes the first XObject on page 1 and requires its subtype to be Image, which shows
            // the logo was embedded.
            PdfDictionary imagenes = lector.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            assertEquals(PdfName.IMAGE, imagenes.getAsStream(imagenes.getKeys().iterator().next()).get(PdfName.SUBTYPE));
            lector.close();
        } finally {
            pdf.delete();
        }
    }

    @Test
    void elEjemploEnviaLaBienvenidaConLogoYPdf() throws Exception {
        try {
            Correo.main(new String[0]);
        } finally {
            new File("Bienvenida_Juan_Pérez.pdf").delete();
        }
        MimeMessage[] recibidos = servidor.getReceivedMessagesForDomain("usuario@gmail.com");
        assertEquals(1, recibidos.length);
        assertEquals("🎉 Bienvenido a Boutique Closet", recibidos[0].getSubject());
        boolean html = false, logo = false, pdf = false;
        Multipart partes = (Multipart) recibidos[0].getContent();
        for (int i = 0; i < partes.getCount(); i++) {
            BodyPart parte = partes.getBodyPart(i);
            html |= parte.isMimeType("text/html")
                    && ((String) parte.getContent()).contains("Gracias por registrarte como Administrador.");
            // The logo counts only as a part with Content-ID <logo> and inline disposition, not as
            // an ordinary attachment.
            logo |= Arrays.toString(parte.getHeader("Content-ID")).equals("[<logo>]")
                    && BodyPart.INLINE.equals(parte.getDisposition());
            pdf |= "Bienvenida_Juan_Pérez.pdf".equals(parte.getFileName());
        }
        assertTrue(html && logo && pdf, "html=" + html + " logo=" + logo + " pdf=" + pdf);
    }

    @Test
    void enviaAVariosDestinatariosSoloLosArchivosExistentes(@TempDir Path carpeta) throws Exception {
        Path existente = Files.writeString(carpeta.resolve("horario.txt"), "Lunes a sábado");
        Correo correo = new Correo();
        correo.setRemitente("tucorreo@gmail.com", "tucontraseña");
        // One comma-separated string must become two recipients, each getting exactly one message
        // in its inbox.
        correo.setDestinatario("ana@boutique.com, luis@boutique.com");
        correo.setContenido("Horario", "Tu horario");
        correo.agregarArchivo(existente.toString());
        // The missing file must be skipped silently, so each message has the body plus the single
        // existing attachment, two parts in all.
        correo.agregarArchivo(carpeta.resolve("no-existe.txt").toString());
        correo.enviarCorreo();

        for (String destinatario : List.of("ana@boutique.com", "luis@boutique.com")) {
            GreenMailUser usuario = servidor.getUserManager().getUserByEmail(destinatario);
            assertEquals(1, servidor.getManagers().getImapHostManager().getInbox(usuario).getMessageCount());
        }
        for (MimeMessage recibido : servidor.getReceivedMessages()) {
            Multipart partes = (Multipart) recibido.getContent();
            assertEquals(2, partes.getCount());
            assertEquals("horario.txt", partes.getBodyPart(1).getFileName());
        }
    }

    @Test
    void unaContraseñaErroneaNoEnviaNada() {
        Correo correo = new Correo();
        correo.setRemitente("tucorreo@gmail.com", "otra");
        correo.setDestinatario("usuario@gmail.com");
        correo.setContenido("Asunto", "Cuerpo");
        // The wrong password must fail authentication, and the server must then hold no received
        // message.
        assertThrows(AuthenticationFailedException.class, correo::enviarCorreo);
        assertEquals(0, servidor.getReceivedMessages().length);
    }
}
