#!/usr/bin/env bash
# Part of the Maven build (generate-test-resources). Points the hosts that the code names at the
# server stand-in (stubs/server) for the tests: writes a hosts file that maps them to a loopback
# address of this checkout's own (127.x.y.1, from a hash of its path, so checkouts that test at
# the same time don't share port 443), and makes the stand-in's certificate (one for all those
# hosts) and a trust store that holds it. surefire's argLine hands both files to the test JVM
# (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore); the stand-in binds to the mapped address.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/standin
hosts="www.backend.example api.service.example www.service.example www.signup-host.example
 www.booking.example www.queuedesk.example www.server.example www.queue-app.example
 www.appserver.example www.loyalty.example storage.googleapis.com www.google.com"
sum=$(pwd | md5sum)
address="127.$((16#${sum:0:2} % 254 + 1)).$((16#${sum:2:2})).1"
mkdir -p "$out"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$address $h"; done; } > "$out/hosts"
if [ ! -f "$out/trust.p12" ]; then
    san=$(printf 'dns:%s,' $hosts)
    rm -f "$out/server.p12" "$out/server.cer"
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext "SAN=${san%,}" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -noprompt >/dev/null 2>&1
    keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer" >/dev/null 2>&1
    keytool -importcert -alias standin -file "$out/server.cer" -keystore "$out/trust.p12" \
        -storetype PKCS12 -storepass changeit -noprompt >/dev/null 2>&1
fi
