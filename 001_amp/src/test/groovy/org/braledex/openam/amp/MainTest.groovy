/*
 * Runs Main end to end on temporary directories: each test writes file-based config JSON and a
 * rules script, calls Main.main with command-line options and reads the written JSON back.
 * UpgradeContext.instance is cleared before each run because it may be set only once per run.
 * exitStatus observes System.exit by swapping in a SecurityManager for one call and restoring it
 * afterwards.
 */
package org.braledex.openam.amp

import groovy.json.JsonSlurper
import org.braledex.openam.amp.framework.core.UpgradeContext
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertTrue

class MainTest {

    /**
     * JUnit gives each test a fresh directory, and the input, output and rules files all live
     * under it.
     */
    @TempDir
    File dir

    @BeforeEach
    void resetUpgradeContext() {
        // the context may be set once a run; each test is one run
        UpgradeContext.instance = null
    }

    @Test
    void convertsFileBasedConfigWithRulesFile() {
        new File(dir, "in/global").mkdirs()
        new File(dir, "in/global/Scripting.json").text = '''{"metadata": {"realm": null,
            "entityType": "Scripting", "entityId": "Scripting", "pathParams": {}},
            "data": {"whiteList": ["java.lang.String"], "obsolete": "x"}}'''
        new File(dir, "rules.groovy").text = '''
            import static org.braledex.openam.amp.dsl.ConfigTransforms.forGlobalService
            import static org.braledex.openam.amp.dsl.ServiceTransforms.addToSet
            import static org.braledex.openam.amp.dsl.ServiceTransforms.deleteAttributes
            def getRules() {
                [forGlobalService("Scripting", addToSet("whiteList").with("java.util.List"),
                        deleteAttributes("obsolete"))]
            }'''

        Main.main("-m", "-i", "$dir/in", "-o", "$dir/out", "$dir/rules.groovy")

        def written = new JsonSlurper().parse(new File(dir, "out/global/Scripting.json"))
        // addToSet appends to the existing list and keeps the old entry first, and
        // deleteAttributes removes the key rather than leaving it null.
        assertEquals(["java.lang.String", "java.util.List"], written.data.whiteList)
        assertFalse(written.data.containsKey("obsolete"))
        assertEquals("Scripting", written.metadata.entityType)
    }

    @Test
    void prettyArraysWritesEachArrayElementOnItsOwnLine() {
        new File(dir, "in/global").mkdirs()
        new File(dir, "in/global/Scripting.json").text = '''{"metadata": {"realm": null,
            "entityType": "Scripting", "entityId": "Scripting", "pathParams": {}},
            "data": {"servers": [{"ports": [1, 2]}]}}'''
        // With an empty rule list the input is still read and written back, so the output differs
        // from the input only in formatting.
        new File(dir, "rules.groovy").text = "def getRules() { [] }"

        Main.main("-m", "-p", "-i", "$dir/in", "-o", "$dir/out", "$dir/rules.groovy")

        def lines = new File(dir, "out/global/Scripting.json").readLines()
        // With -p, the slice 8..15 of the written lines holds the servers array: every element,
        // down to the numbers of the nested ports array, is on its own line, two spaces deeper per
        // level.
        assertEquals(['    "servers" : [', '      {', '        "ports" : [', '          1,', '          2',
                      '        ]', '      }', '    ]'], lines[8..15])
    }

    /** Runs Main and gives the status it exits with, or -1 when it returns. */
    static int exitStatus(String... arguments) {
        // Reset here as well, because one test calls this several times.
        UpgradeContext.instance = null
        def securityManager = System.securityManager
        // checkExit turns System.exit(status) into an exception whose message is the status, and
        // the empty checkPermission lets every other check pass.
        System.securityManager = new SecurityManager() {
            @Override
            void checkExit(int status) { throw new SecurityException(String.valueOf(status)) }

            @Override
            void checkPermission(java.security.Permission permission) { }
        }
        try {
            Main.main(arguments)
            return -1
        } catch (SecurityException e) {
            return e.message as int
        } finally {
            // Restored in finally, so a failing run does not leave exits blocked for later tests.
            System.securityManager = securityManager
        }
    }

    @Test
    void mistakesInTheArgumentsEndTheRunWithStatusOne() {
        new File(dir, "in").mkdirs()
        def rules = new File(dir, "rules.groovy")
        rules.text = "def getRules() { [] }"

        // Each of these ends with status 1: a missing input directory, no -m, no rules file, and a
        // -f properties file that does not exist.
        assertEquals(1, exitStatus("-m", "-i", "$dir/missing", "-o", "$dir/out", "$rules"))
        assertEquals(1, exitStatus("-i", "$dir/in", "-o", "$dir/out", "$rules"))
        assertEquals(1, exitStatus("-m", "-i", "$dir/in", "-o", "$dir/out"))
        assertEquals(1, exitStatus("-m", "-f", "$dir/missing.properties", "-i", "$dir/in", "-o", "$dir/out", "$rules"))
        // A log file in a missing directory does not stop the run, because Main returns normally
        // and the output directory exists afterwards.
        assertEquals(-1, exitStatus("-m", "-l", "$dir/missing/log.txt", "-i", "$dir/in", "-o", "$dir/out", "$rules"))
        assertTrue(new File(dir, "out").isDirectory())
    }
}
