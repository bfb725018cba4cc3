#!/bin/sh
# Stand-in for the chromedriver that the host ships in its bin directory: starts Debian's chromium-driver.
exec /usr/bin/chromedriver "$@"
