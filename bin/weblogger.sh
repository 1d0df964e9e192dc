#!/usr/bin/env bash
# Standalone start of the WebLogger back end (com.dranomex.weblogger.Launcher).
#
#   bin/weblogger.sh start       starts the back end in the foreground (ends when it is stopped)
#   bin/weblogger.sh status      from another shell: prints the status (STARTING, STARTED, STOPPING, STOPPED)
#   bin/weblogger.sh stop        from another shell: stops the back end
#   bin/weblogger.sh obfuscate   reads a password on stdin and prints it in the form OBFUSCATION_PASSWORD takes
#   bin/weblogger.sh classpath   (re)builds the back end and writes its classpath
#
# Environment:
#   WEBLOGGER_HOME         the WebLogger home (conf/, xmod/, data/, license.lic, ...); required by start
#   WEBLOGGER_STOP_KEY     key of the stop/status server; required
#   WEBLOGGER_STOP_PORT    port of the stop/status server on 127.0.0.1 (default 8079)
#   OBFUSCATION_PASSWORD   required by start: the password of the encrypted properties, as "obfuscate" prints it
#   JAVA_OPTS              more JVM options for start
#   MVN_ARGS               more Maven options for the classpath step (e.g. -o)
set -eu

ROOT=$(cd "$(dirname "$0")/.." && pwd)
CPFILE=$ROOT/backend/target/weblogger.classpath
JAR=$ROOT/backend/target/weblogger-backend-4.0.0.jar
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java

usage() {
	awk 'NR > 1 && /^#/ { sub(/^# ?/, ""); print; next } NR > 1 { exit }' "$0" >&2
	exit 2
}

# Packages stubs and back end and writes the back end's runtime classpath (the stubs jar included)
build_classpath() {
	echo "Building the back end and its classpath ($CPFILE)" >&2
	mvn -B -q ${MVN_ARGS:-} -f "$ROOT/pom.xml" -pl backend -am package -DskipTests \
		dependency:build-classpath -Dmdep.outputFile="$CPFILE" >&2
}

classpath() {
	if [ ! -f "$CPFILE" ] || [ ! -f "$JAR" ] || [ "$ROOT/backend/pom.xml" -nt "$CPFILE" ]; then
		build_classpath
	fi
	echo "$JAR:$(cat "$CPFILE")"
}

stop_args() {
	: "${WEBLOGGER_STOP_KEY:?set WEBLOGGER_STOP_KEY (key of -stop and -status)}"
	echo "-stopPort ${WEBLOGGER_STOP_PORT:-8079} -stopKey $WEBLOGGER_STOP_KEY"
}

case "${1:-}" in
	start)
		: "${WEBLOGGER_HOME:?set WEBLOGGER_HOME (the WebLogger home)}"
		: "${OBFUSCATION_PASSWORD:?set OBFUSCATION_PASSWORD (see: bin/weblogger.sh obfuscate)}"
		CP=$(classpath)
		exec "$JAVA" ${JAVA_OPTS:-} -DWEBLOGGER_HOME="$WEBLOGGER_HOME" -DOBFUSCATION_PASSWORD="$OBFUSCATION_PASSWORD" \
			-cp "$CP" com.dranomex.weblogger.Launcher -start $(stop_args)
		;;
	status|stop)
		ARGS=$(stop_args)
		exec "$JAVA" -cp "$(classpath)" com.dranomex.weblogger.Launcher -"$1" $ARGS
		;;
	obfuscate)
		CP=$(classpath)
		if [ -t 0 ]; then read -r -s -p "Password: " PASSWORD; echo >&2; else read -r PASSWORD; fi
		TMP=$(mktemp -d)
		trap 'rm -rf "$TMP"' EXIT
		# The program's own PropertiesPasswordEncryptor, which PropertiesEncryptorPasswordHandler uses to read it back
		cat > "$TMP/ObfuscatePassword.java" <<'JAVA'
public class ObfuscatePassword {
	public static void main(String[] args) throws Exception {
		String password = new java.io.BufferedReader(new java.io.InputStreamReader(System.in)).readLine();
		System.out.println(com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor.getInstance().encrypt(password));
	}
}
JAVA
		printf '%s\n' "$PASSWORD" | "$JAVA" -cp "$CP" "$TMP/ObfuscatePassword.java"
		;;
	classpath)
		build_classpath
		;;
	*)
		usage
		;;
esac
