#!/usr/bin/env bash
# Starts the travel server stand-in on a loopback port and the MIDlet in MicroEmulator's window,
# with the emulator's HTTP going through the stand-in. Usage: ./run.sh [port]  (under Xvfb:
# xvfb-run -a ./run.sh)
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8081}"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes TravelServer "$port" stubs/flights.txt &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
     -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main Yatra
