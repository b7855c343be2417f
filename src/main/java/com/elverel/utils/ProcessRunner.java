/*
 * Runs an external command, optionally feeds text to its stdin, and returns its exit code with its
 * merged stdout and stderr text. Every overload ends in runInteractiveProcess. In that method one
 * single-thread executor drains the output into a shared buffer while another waits for the
 * process, and each wait has its own timeout. In the finally block the process is destroyed if no
 * exit code was obtained, both executors are shut down and the input stream is closed. Result
 * holds the exit code, the output and a copy of the argument list.
 */
package com.elverel.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRunner {

  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  /**
   * Varargs form, forwarded with no environment overrides and no stdin input.
   */
  public Result runProcess(long invokeTimeoutInMs, long outputTimeoutInMs, String... args) throws IOException, InterruptedException {
    return runProcess(Arrays.asList(args), invokeTimeoutInMs, outputTimeoutInMs);
  }

  public Result runProcess(List<String> args, long invokeTimeoutInMs, long outputTimeoutInMs) throws IOException, InterruptedException {
    return runInteractiveProcess(args, null, null, invokeTimeoutInMs, outputTimeoutInMs);
  }

  /**
   * The env entries are added to, and can override, the inherited environment rather than
   * replacing it.
   */
  public Result runProcess(List<String> args, long invokeTimeoutInMs, long outputTimeoutInMs, Map<String, String> env) throws IOException, InterruptedException {
    return runInteractiveProcess(args, env, null, invokeTimeoutInMs, outputTimeoutInMs);
  }

  /**
   * Run a process.
   * @param args command to run.
   * @param env environment to use.
   * @param cmds commands send to the process stdin.
   * @param invokeTimeoutInMs the max time (in milliseconds)'re willing to wait until the command exits
   * @param outputTimeoutInMs the max time (in milliseconds) we are willing to wait for the process output to be read
   * @return the result holding the exit value and output of the command.
   * @throws java.io.IOException
   * @throws InterruptedException
   */
  public Result runInteractiveProcess(final List<String> args, Map<String, String> env, final List<String> cmds,
                                      final long invokeTimeoutInMs, final long outputTimeoutInMs) throws IOException, InterruptedException {
    m_logger.debug("runInteractiveProcess: invoke timeout: {} ms, output timeout: {} ms", invokeTimeoutInMs, outputTimeoutInMs);
    ProcessBuilder pb = new ProcessBuilder(args);
    // Merging stderr into stdout lets a single reader drain everything, and error text is
    // interleaved into the returned output.
    pb.redirectErrorStream(true);
    if (env != null) {
      pb.environment().putAll(env);
    }
    InputStream in = null;
    OutputStream out = null;
    // StringBuffer is synchronized; the output thread appends to it while this thread reads it,
    // including in the error messages below.
    final StringBuffer output = new StringBuffer();
    // This executor records the output of the command so we can return it
    final ExecutorService outExecutor = Executors.newSingleThreadExecutor();
    // wait for the command to exit
    final ExecutorService pExecutor = Executors.newSingleThreadExecutor();

    logStart(pb);
    // Stays null unless an exit code is obtained; the finally block uses this to decide whether to
    // destroy the process.
    Integer exitValue = null;
    Process process = null;
    try {
      process = pb.start();
      final Process finalProcess = process;
      in = process.getInputStream();
      out = process.getOutputStream();
      final Reader finalIn = new BufferedReader(new InputStreamReader(in));
      // Reference to the process's output
      Callable<Object> outputGatherer = new Callable<Object>() {
        @Override
        public String call() throws Exception {
          // Reads chunks of up to 1024 chars until end of stream; the null it returns is never
          // used by the caller.
          final int bufferSize = 1024;
          final char[] buffer = new char[bufferSize];
          int read;
          for (; ; ) {
            read = finalIn.read(buffer, 0, buffer.length);
            if (read == -1) {
              return null;
            } else {
              output.append(buffer, 0, read);
            }
            // An interrupt that arrives during this sleep is swallowed, and the loop keeps
            // reading.
            try {
              // Give any other processes a chance to run
              Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
          }
        }
      };
      // Reference to the process
      Callable<Integer> p = () -> {
        try {
          // Blocks until the process exits and yields its exit code; an interrupt makes it return
          // null instead of throwing.
          return finalProcess.waitFor();
        } catch (InterruptedException ignored) {
          return null;
        }
      };

      // The reader starts before any stdin is written, so output produced while input is being fed
      // is drained at the same time.
      final Future<Object> outFuture = outExecutor.submit(outputGatherer);
      if (cmds != null) {
        for (int i = 0; i < cmds.size(); i++) {
          // Each entry is written as bytes in the platform default charset with no separator
          // added, so an entry must carry its own newline if the process reads lines.
          out.write(cmds.get(i).getBytes());
        }
      }
      // Closing stdin signals end of input; a process that reads stdin until EOF could not finish
      // without it.
      out.close();

      // Invoke the p reference, wait for it to exit
      final Future<Integer> pFuture = pExecutor.invokeAll(Lists.<Callable<Integer>>newArrayList(p), invokeTimeoutInMs, TimeUnit.MILLISECONDS).get(0);
      // Invoke the output collector
      try {
        // Waits at most outputTimeoutInMs for end of output; on timeout only an info message is
        // logged and the text gathered so far is used.
        outFuture.get(outputTimeoutInMs, TimeUnit.MILLISECONDS);
      } catch (ExecutionException e) {
        throw new RuntimeException("caught exception while getting process output", e);
      } catch (TimeoutException e) {
        m_logger.info("caught timeoutexception while waiting for output from process");
      }
      try {
        // invokeAll cancels the wait task when it overruns invokeTimeoutInMs, so get() then throws
        // CancellationException, which is reported as a timeout along with the output gathered so
        // far.
        exitValue = pFuture.get();
      } catch (CancellationException e) {
        throw new RuntimeException("timed out waiting for process. Output was: " + output.toString());
      } catch (Exception e) {
        throw new RuntimeException("caught exception running process. Output was: " + output.toString(), e);
      }
      return new Result(exitValue, output.toString(), args);
    } finally {
      // A null exit code means the wait did not complete, for example after the invoke timeout, so
      // the process is destroyed.
      if (exitValue == null && process != null) {
        // we failed
        try {
          process.destroy();
        } catch (Exception e) {
          m_logger.warn(String.format("caught exception (%s) while destroying process (%s)", e.getMessage(), calculateCommandString(pb)));
        }
      }
      // shutdownNow interrupts both worker threads; this runs on success and failure alike.
      outExecutor.shutdownNow();
      pExecutor.shutdownNow();
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Builds the command string only when debug is enabled, although the message itself is logged at
   * info level.
   */
  private void logStart(ProcessBuilder pb) {
    if (m_logger.isDebugEnabled()) {
      String processString = calculateCommandString(pb);
      m_logger.info("starting the process: " + processString);
    }
  }

  /**
   * Wraps each argument in double quotes and follows it with a space, so [ls, -l] becomes "ls"
   * "-l" with a trailing space.
   */
  private String calculateCommandString(ProcessBuilder pb) {
    StringBuilder sb = new StringBuilder();
    for (String arg : pb.command()) {
      sb.append("\"").append(arg).append("\" ");
    }
    return sb.toString();
  }

  /**
   * Puts the space-joined arguments, the exit code and the captured output into one warning.
   */
  public void logWarning(Result result) {
    m_logger.warn(String.format(" the command '%s' failed with exit code %d. Output was '%s'",
      Joiner.on(" ").join(result.args), result.exitValue, result.output));
  }

  public static class Result {
    public final int exitValue;
    public final String output;
    public final List<String> args;

    public Result(final int exitValue, final String output, final List<String> args) {
      this.exitValue = exitValue;
      this.output = output;
      // The args are copied into an unmodifiable list, so later changes to the caller's list do
      // not reach the Result.
      this.args = Collections.unmodifiableList(new ArrayList<String>(args));
    }
  }
}
