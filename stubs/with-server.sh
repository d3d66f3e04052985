#!/usr/bin/env bash
# Runs CMD... with the local stand-in backend running, then stops it (also on failure).
# Usage: stubs/with-server.sh CMD [ARGS...]; exits with CMD's exit code.
set -uo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
if [[ $# -eq 0 ]]; then
    echo "usage: $0 CMD [ARGS...]" >&2
    exit 2
fi

trap 'bash "$STUBS/server.sh" stop' EXIT
bash "$STUBS/server.sh" start || exit 1
"$@"
status=$?
exit $status
