#!/usr/bin/env bash
# Starts/stops the local stand-in for the app's backend (stubs/server/GamesBoxServer.java)
# on https://127.0.0.1:443. Usage: stubs/server.sh start|stop
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
WORK="$STUBS/.work"
KEYSTORE="$WORK/keystore.p12"
PIDFILE="$WORK/server.pid"
LOG="$WORK/server.log"
OUT="$WORK/server.out"
HOSTS="appsapi.example api.example api.gamesbox-service.example appsapi.contentvendor.example appsapi.content.example appsapi.vendor.example api.appserver.example errors.api.example"

stop_server() {
    if [[ -f "$PIDFILE" ]]; then
        local pid
        pid="$(cat "$PIDFILE" 2>/dev/null || true)"
        if [[ -n "$pid" ]] && kill -0 "$pid" 2>/dev/null; then
            kill "$pid" 2>/dev/null || true
            for _ in $(seq 1 50); do
                kill -0 "$pid" 2>/dev/null || break
                sleep 0.1
            done
            if kill -0 "$pid" 2>/dev/null; then
                kill -9 "$pid" 2>/dev/null || true
            fi
        fi
        rm -f "$PIDFILE"
    fi
}

make_keystore() {
    if [[ ! -f "$KEYSTORE" ]]; then
        local san="" h
        for h in $HOSTS; do san="${san:+$san,}dns:$h"; done
        keytool -genkeypair -alias gamesbox -keyalg RSA -keysize 2048 -validity 3650 \
            -dname CN=gamesbox-stand-in -ext "SAN=$san" \
            -keystore "$KEYSTORE" -storetype PKCS12 -storepass gamesbox -keypass gamesbox >/dev/null
    fi
}

port_open() {
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null
}

start_server() {
    mkdir -p "$WORK"
    stop_server
    make_keystore
    : > "$LOG"
    nohup java "$STUBS/server/GamesBoxServer.java" \
        "$STUBS/server/catalogue.tsv" "$KEYSTORE" "$LOG" 443 >"$OUT" 2>&1 </dev/null &
    echo $! > "$PIDFILE"
    local pid
    pid="$(cat "$PIDFILE")"
    for _ in $(seq 1 120); do
        if ! kill -0 "$pid" 2>/dev/null; then
            echo "server.sh: the server exited during start-up; see $OUT:" >&2
            cat "$OUT" >&2 || true
            rm -f "$PIDFILE"
            exit 1
        fi
        if port_open; then
            echo "server.sh: stand-in server running on https://127.0.0.1:443 (pid $pid, log $LOG)"
            return 0
        fi
        sleep 0.5
    done
    echo "server.sh: the server did not accept connections on 127.0.0.1:443 within 60 s; see $OUT" >&2
    stop_server
    exit 1
}

case "${1:-}" in
    start) start_server ;;
    stop) stop_server ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
