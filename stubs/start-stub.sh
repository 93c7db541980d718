#!/usr/bin/env bash
# Starts the project's backend stand-in (stubs/server/BackendStub.java) in the background,
# listening on 127.0.0.1:80 and :8080 (port 80 needs root), and waits until it answers.
# Does nothing if a stub already answers on 8080. Log: /tmp/backend-stub.log
set -u
cd "$(dirname "$0")/.." || exit 1

answers() {
    [ "$(curl -s -m 2 -d '' http://127.0.0.1:8080/control 2>/dev/null)" = "ok" ]
}

if answers; then
    echo "backend stub already running"
    exit 0
fi

java stubs/server/BackendStub.java > /tmp/backend-stub.log 2>&1 &
pid=$!
for _ in $(seq 1 120); do
    if answers; then
        echo "backend stub started (pid $pid)"
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "backend stub exited; see /tmp/backend-stub.log" >&2
        cat /tmp/backend-stub.log >&2
        exit 1
    fi
    sleep 0.5
done
echo "backend stub did not answer within 60 s; see /tmp/backend-stub.log" >&2
exit 1
