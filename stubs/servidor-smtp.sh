#!/usr/bin/env bash
# Sustituto del servidor SMTP de Gmail (smtp.gmail.com), que no se alcanza desde aquí:
# el servidor independiente de GreenMail (com.icegreen:greenmail-standalone) de Maven Central,
# en primer plano, con SMTP en localhost:3025 y POP3 en localhost:3110, autenticación activa
# y la cuenta remitente del ejemplo (tucorreo@gmail.com / tucontraseña).
# Cada destinatario tiene su buzón; su usuario y su contraseña son la propia dirección.
# Se ejecuta desde la raíz del proyecto: bash stubs/servidor-smtp.sh
set -euo pipefail
cd "$(dirname "$0")/.."
jar=target/greenmail-standalone-2.1.13.jar
[ -f "$jar" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.13 -DoutputDirectory=target
exec java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.users=tucorreo:tucontraseña@gmail.com -Dgreenmail.users.login=email \
    -Dgreenmail.verbose -jar "$jar"
