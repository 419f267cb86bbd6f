#!/bin/sh
# Stand-in TLS material for the local test setup, not the real backend's: makes a local CA, a
# server certificate for localhost, the Java key/trust stores (password "changeit") and a
# mosquitto 2.0 configuration for the stand-in broker, all in DIR. Files already present are kept.
# Usage: stubs/tls.sh DIR
set -eu

if [ $# -ne 1 ]; then
  echo "usage: $0 DIR" >&2
  exit 2
fi
mkdir -p "$1"
DIR=$(cd "$1" && pwd)
PASS=changeit

if [ ! -f "$DIR/ca.pem" ] || [ ! -f "$DIR/ca.key" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 \
    -subj "/CN=EDLUS stand-in CA" \
    -addext "basicConstraints=critical,CA:TRUE" \
    -addext "keyUsage=critical,keyCertSign,cRLSign" \
    -keyout "$DIR/ca.key" -out "$DIR/ca.pem" 2>/dev/null
  rm -f "$DIR/server.pem" "$DIR/server.p12" "$DIR/truststore.p12"
fi

if [ ! -f "$DIR/server.pem" ] || [ ! -f "$DIR/server.key" ]; then
  openssl req -newkey rsa:2048 -nodes -sha256 -subj "/CN=localhost" \
    -keyout "$DIR/server.key" -out "$DIR/server.csr" 2>/dev/null
  cat > "$DIR/server.ext" <<EOF
basicConstraints=CA:FALSE
keyUsage=critical,digitalSignature,keyEncipherment
extendedKeyUsage=serverAuth
subjectAltName=DNS:localhost,IP:127.0.0.1
EOF
  openssl x509 -req -sha256 -days 825 -in "$DIR/server.csr" \
    -CA "$DIR/ca.pem" -CAkey "$DIR/ca.key" -CAcreateserial \
    -extfile "$DIR/server.ext" -out "$DIR/server.pem" 2>/dev/null
  rm -f "$DIR/server.csr" "$DIR/server.ext" "$DIR/server.p12"
fi

if [ ! -f "$DIR/server.p12" ]; then
  openssl pkcs12 -export -name server -inkey "$DIR/server.key" -in "$DIR/server.pem" \
    -certfile "$DIR/ca.pem" -passout "pass:$PASS" -out "$DIR/server.p12"
fi

if [ ! -f "$DIR/truststore.p12" ]; then
  out=$(keytool -importcert -noprompt -alias edlus-ca -file "$DIR/ca.pem" \
    -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>&1) \
    || { echo "$out" >&2; exit 1; }
fi

if [ ! -f "$DIR/mosquitto.conf" ]; then
  cat > "$DIR/mosquitto.conf" <<EOF
# Stand-in broker for the app's backend (local tests only), made by stubs/tls.sh.
# Start: mosquitto -c $DIR/mosquitto.conf -d
# The app sends its host id and host key as user name and password; this stand-in accepts
# anonymous clients and does not check them.
per_listener_settings false
allow_anonymous true
persistence false
# Keep the user that starts it, so the files in this folder stay readable.
user $(id -un)
pid_file $DIR/mosquitto.pid
log_dest file $DIR/mosquitto.log
log_type error
log_type warning
log_type notice
log_type information

listener 8883 localhost
cafile $DIR/ca.pem
certfile $DIR/server.pem
keyfile $DIR/server.key
EOF
fi

echo "$DIR"
