#!/bin/bash
# Starts the app as README.md says: mosquitto, the stand-in backend, then the Robolectric launcher
# reading user actions from the file given (standard input without one).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
tls=$PWD/target/tls
trust=(-Djavax.net.ssl.trustStore=$tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12)
mosquitto -c "$tls/mosquitto.conf" -d
pids=()
trap 'kill "${pids[@]}" "$(cat "$tls/mosquitto.pid")" 2>/dev/null || true' EXIT
cp=$(cat target/classpath.txt)
java "${trust[@]}" -cp "$cp" stubs/backend/Backend.java stubs/backend/data.json "$tls" > target/backend.log 2>&1 &
pids+=($!)
tail -n +1 -f target/backend.log | sed -u 's/^/[backend] /' &
pids+=($!)
until curl -s --cacert "$tls/ca.pem" -o /dev/null https://localhost:8443/; do sleep 0.5; done
actions=()
if [ $# -gt 0 ]; then actions=(-Dactions="$(readlink -f "$1")"); fi
java "${trust[@]}" "${actions[@]}" -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$cp" org.junit.runner.JUnitCore lv.inpass.edlusapp.launcher.Launcher
