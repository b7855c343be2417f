/*
 * Runs real processes through ProcessRunner, so sh, cat and sleep must be on the path. The two
 * numeric arguments are timeouts in milliseconds, and 10000 leaves ample room for these short
 * commands.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ProcessRunnerTest {
  private final ProcessRunner m_runner = new ProcessRunner();

  @Test
  void returnsOutputAndExitCode() throws Exception {
    final ProcessRunner.Result result = m_runner.runProcess(10000, 10000, "sh", "-c", "echo hello; exit 3");
    assertEquals(3, result.exitValue);
    // The output is captured with its trailing newline, and a nonzero exit code is returned in the
    // result rather than thrown.
    assertEquals("hello\n", result.output);
  }

  @Test
  void passesEnvironmentAndStdin() throws Exception {
    assertEquals("hi\n", m_runner.runProcess(Arrays.asList("sh", "-c", "echo $GREETING"), 10000, 10000,
        Collections.singletonMap("GREETING", "hi")).output);
    // Each string in the input list is written to the process's standard input, and cat echoes the
    // strings back in order.
    assertEquals("one\ntwo\n", m_runner.runInteractiveProcess(Collections.singletonList("cat"), null,
        Arrays.asList("one\n", "two\n"), 10000, 10000).output);
  }

  @Test
  void processPastInvokeTimeoutEndsInTimedOut() {
    // sleep 5 outlives the 200 ms timeouts, so the call ends in an exception whose message starts
    // with the timed-out text.
    final RuntimeException e = assertThrows(RuntimeException.class, () -> m_runner.runProcess(200, 200, "sleep", "5"));
    assertTrue(e.getMessage().startsWith("timed out waiting for process"), e.getMessage());
  }
}
