/*
 * Builds and sends an SMTP email with an HTML body, inline images and file attachments, and can
 * also write a welcome PDF that it queues as an attachment. The setters store the sender
 * credentials, recipient, subject and body in fields. agregarArchivo and generarPDFBienvenida fill
 * the attachment list, while adjuntarImagen adds inline parts directly to the shared multipart.
 * enviarCorreo must be called last: it puts the HTML body at index 0 of that multipart, appends
 * every queued file, then sends. Failures in the file, image and PDF steps are printed rather than
 * thrown, so a failed step just leaves that part out of the message.
 */
package elementos;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Correo {
    private String remitente;
    private String contraseña;
    private String destinatario;
    private String asunto;
    private String cuerpo;
    /**
     * Queued files are read only when enviarCorreo runs; agregarArchivo admits only paths that
     * exist at the moment it is called.
     */
    private List<File> archivosAdjuntos = new ArrayList<>();
    /**
     * The "related" subtype groups the HTML with its inline images so that cid: references
     * resolve. Images land here before the body exists, which is why enviarCorreo inserts the body
     * at position 0.
     */
    private Multipart multipart = new MimeMultipart("related");

    /**
     * The password is kept as a plain String and handed to the Authenticator built in
     * enviarCorreo.
     */
    public void setRemitente(String correo, String contraseña) {
        this.remitente = correo;
        this.contraseña = contraseña;
    }

    public void setDestinatario(String correo) {
        this.destinatario = correo;
    }

    /**
     * crearCuerpoHtml places cuerpo verbatim inside a <p> element, so any markup it contains, such
     * as the tags main passes, becomes part of the HTML.
     */
    public void setContenido(String asunto, String cuerpo) {
        this.asunto = asunto;
        this.cuerpo = cuerpo;
    }

    /**
     * Existence is checked once, here. A missing path is reported on stderr and skipped without
     * throwing.
     */
    public void agregarArchivo(String rutaArchivo) {
        File archivo = new File(rutaArchivo);
        if (archivo.exists()) {
            archivosAdjuntos.add(archivo);
        } else {
            System.err.println("❌ Archivo no encontrado: " + rutaArchivo);
        }
    }
    
    /**
     * Writes the PDF to the working directory under a name built from nombre with spaces turned
     * into underscores; for example, "Juan Pérez" gives Bienvenida_Juan_Pérez.pdf. On success the
     * file is queued through agregarArchivo. Any exception is caught and printed, and then nothing
     * is queued.
     */
    public void generarPDFBienvenida(String nombre, String correo, String contrasena, String rol) {
        try {
            String nombreArchivo = "Bienvenida_" + nombre.replace(" ", "_") + ".pdf";
            Document documento = new Document();
            PdfWriter.getInstance(documento, new FileOutputStream(nombreArchivo));
            documento.open();

            // Cargar imagen como recurso
            URL logoURL = getClass().getResource("/login/imagenes/logo.png");
            if (logoURL != null) {
            	 Image logo = Image.getInstance(logoURL);
            	    // Forces an 80 by 80 point box whatever the image's aspect ratio.
            	    logo.scaleAbsolute(80, 80);
            	    logo.setAlignment(Image.ALIGN_RIGHT);
                documento.add(logo);
            } else {
                System.err.println("❌ No se encontró el logo para el PDF.");
            }

            // Título decorado
            Font tituloSuave = new Font(Font.FontFamily.HELVETICA, 28, Font.BOLDITALIC, new BaseColor(215, 180, 200));
            Paragraph titulo = new Paragraph("✨ BIENVENIDO A BOUTIQUE CLOSET ✨", tituloSuave);
            titulo.setAlignment(Paragraph.ALIGN_CENTER);
            titulo.setSpacingAfter(10f);
            documento.add(titulo);

            // Línea decorativa
            Paragraph lineaDecorativa = new Paragraph("──────────────────────────────────────────────");
            lineaDecorativa.setAlignment(Paragraph.ALIGN_CENTER);
            lineaDecorativa.setSpacingAfter(20f);
            documento.add(lineaDecorativa);

            // Contenido principal con estilo elegante
            Font textoElegante = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.ITALIC, new BaseColor(70, 70, 70));
            Paragraph bienvenida = new Paragraph(
                "Hola " + nombre + ",\n\n" +
                "Nos complace enormemente darte la más cordial bienvenida al equipo de Boutique Closet como *" + rol + "*.\n" +
                "Estamos seguros de que tu talento, compromiso y entusiasmo serán claves para alcanzar grandes logros juntos.\n\n" +
                "✨ En Boutique Closet creemos que cada persona aporta un valor único, y estamos emocionados de que formes parte de esta familia.\n\n" +
                "Aquí tienes tus datos de acceso para que comiences esta nueva aventura con nosotros:\n", textoElegante);
            bienvenida.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            documento.add(bienvenida);
            documento.add(Chunk.NEWLINE);

            // Datos del usuario
            Font datosFont = new Font(Font.FontFamily.COURIER, 12, Font.BOLD, BaseColor.BLACK);
            // The credentials passed in are printed as given, one per line, in bold monospace.
            Paragraph datosAcceso = new Paragraph(
                "📧 Correo: " + correo + "\n" +
                "🔒 Contraseña: " + contrasena + "\n" +
                "👤 Rol: " + rol, datosFont);
            datosAcceso.setAlignment(Paragraph.ALIGN_LEFT);
            documento.add(datosAcceso);
            documento.add(Chunk.NEWLINE);

            // Cierre elegante
            Paragraph despedida = new Paragraph(
                "🌟 Gracias por unirte a Boutique Closet.\n" +
                "¡El éxito es la suma de pequeños esfuerzos repetidos día tras día!\n\n" +
                "Atentamente,\nEl equipo de Boutique Closet", textoElegante);
            despedida.setAlignment(Paragraph.ALIGN_CENTER);
            documento.add(despedida);

            // Closing finishes writing the file. agregarArchivo only checks that the file exists;
            // its bytes are read later, when enviarCorreo sends.
            documento.close();
            System.out.println("✅ PDF de bienvenida elegante generado: " + nombreArchivo);
            agregarArchivo(nombreArchivo);

        } catch (Exception e) {
            System.err.println("❌ Error al crear el PDF: " + e.getMessage());
        }
    }

    /**
     * Always appends an img tag pointing at cid:logo, which renders only if adjuntarImagen added
     * an inline part with Content-ID "logo".
     */
    private MimeBodyPart crearCuerpoHtml() throws MessagingException {
        MimeBodyPart cuerpoHtml = new MimeBodyPart();
        String html = "<html><body>" +
                "<h2 style='color:#D63384;'>Bienvenido a Boutique Closet</h2>" +
                "<p>" + cuerpo + "</p>" +
                "<img src='cid:logo'>" +
                "</body></html>";
        cuerpoHtml.setContent(html, "text/html; charset=UTF-8");
        return cuerpoHtml;
    }

    public void adjuntarImagen(String rutaImagen, String contentID) {
        try {
            MimeBodyPart imagenPart = new MimeBodyPart();
            DataSource fds = new FileDataSource(rutaImagen);
            imagenPart.setDataHandler(new DataHandler(fds));
            // The MIME Content-ID header needs angle brackets, while the HTML refers to the same
            // id as cid:logo without them.
            imagenPart.setHeader("Content-ID", "<" + contentID + ">");
            imagenPart.setDisposition(MimeBodyPart.INLINE);
            multipart.addBodyPart(imagenPart);
            System.out.println("✅ Imagen embebida: " + rutaImagen);
        } catch (Exception e) {
            System.err.println("❌ Error al adjuntar imagen: " + e.getMessage());
        }
    }

    /**
     * Host and port come from the mail.smtp.host and mail.smtp.port system properties, defaulting
     * to smtp.gmail.com and 587, with authentication and STARTTLS always on. Messaging failures
     * propagate to the caller.
     */
    public void enviarCorreo() throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        // The server's login request is answered with the stored remitente and contraseña.
        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(remitente, contraseña);
            }
        });

        Message mensaje = new MimeMessage(session);
        mensaje.setFrom(new InternetAddress(remitente));
        // InternetAddress.parse accepts a comma-separated list, so destinatario may hold several
        // addresses; a malformed one raises AddressException.
        mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
        mensaje.setSubject(asunto);

        // Crear contenido HTML con imagen incrustada
        MimeBodyPart cuerpoParte = crearCuerpoHtml();
        // Index 0 puts the HTML ahead of the inline images already added, making it the root part
        // of the related multipart.
        multipart.addBodyPart(cuerpoParte, 0);

        // Adjuntar otros archivos
        for (File archivo : archivosAdjuntos) {
            MimeBodyPart adjunto = new MimeBodyPart();
            DataSource source = new FileDataSource(archivo);
            adjunto.setDataHandler(new DataHandler(source));
            // Only the base name is sent, so mail clients never see the local directory path.
            adjunto.setFileName(archivo.getName());
            multipart.addBodyPart(adjunto);
        }

        mensaje.setContent(multipart);
        Transport.send(mensaje);
        System.out.println("✅ Correo enviado correctamente.");
    }

    // Ejemplo de uso
    public static void main(String[] args) {
        try {
            Correo correo = new Correo();
            correo.setRemitente("tucorreo@gmail.com", "tucontraseña");
            correo.setDestinatario("usuario@gmail.com");

            correo.setContenido("🎉 Bienvenido a Boutique Closet",
                    "<p>Hola, te damos la bienvenida a Boutique Closet.</p>" +
                            "<p>Gracias por registrarte como Administrador.</p>" +
                            "<img src='cid:logo'>");

            // Adjuntar logo desde ruta local
            correo.adjuntarImagen("src/login/imagenes/logo.png", "logo");

            // Generar PDF de bienvenida
            correo.generarPDFBienvenida("Juan Pérez", "usuario@gmail.com", "1234Segura", "Administrador");

            correo.enviarCorreo();
        } catch (Exception e) {
            System.err.println("❌ Error: " + e.getMessage());
        }
    }
}
