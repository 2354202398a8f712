/*
 * Runs the whole tool on a small text dump written to a temporary file and compares the captured
 * System.out with exact expected text, one test per group of options. DUMP holds five objects
 * split by task marker lines, and O, A, T, S and B are their expected listing lines. run writes
 * the dump, adds its path as the last argument, and swaps System.out around the call.
 */
package hat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HATTest {
	/**
	 * Objects before a "[task N]" marker line belong to task N. Indented "->" lines list
	 * references, some to addresses that have no object line of their own. The \s escape keeps the
	 * marker's final space, which a text block would otherwise strip.
	 */
	static final String DUMP = """
			# a comment
			0x00000010 (16) Object o
			  -> 0x00000020
			  -> 0x00000099 (12) compiled method Foo.bar(I)V; 0x1
			0x00000020 (24) instance of A
			^^^^^^^^^^[task 1]^^^^^^^^^^\s
			0x00000030 (32) Thread main
			0x00000040 (40) instance of execution_stack
			  -> 0x00000030
			  -> 0x00000100 (12) compiled method Foo.bar(I)V; 0x1
			  -> 0x00000101 (48) method Baz.qux()V; 0x2
			^^^^^^^^^^[task 2]^^^^^^^^^^\s
			0x00000050 (8) Byte Array
			""";
	/**
	 * Each line is prefixed with the id of the task the object lies in; B comes after the last
	 * marker and has no prefix.
	 */
	static final String O = "1:0x00000010 (16) Object o\n", A = "1:0x00000020 (24) instance of A\n", T = "2:0x00000030 (32) Thread main\n",
			S = "2:0x00000040 (40) instance of execution_stack\n", B = "0x00000050 (8) Byte Array\n";

	@TempDir
	Path dir;

	/** Runs hat as Main does, on the dump written to a file, and returns what it prints. */
	String run(String dump, String... args) throws IOException {
		String[] cmds = Arrays.copyOf(args, args.length + 1);
		// Every call rewrites dump.txt in the test's temporary directory.
		cmds[args.length] = Files.writeString(dir.resolve("dump.txt"), dump).toString();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is restored in the finally block even when parsing throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			new HAT().parseExecCmds(cmds);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void usage() throws IOException {
		assertTrue(run(DUMP, "--help").startsWith("Usage:"));
		assertTrue(run(DUMP, "--size", "big").startsWith("Usage:"));
	}

	@Test
	void listing() throws IOException {
		// The garbage line plus the 13 lines of DUMP make the 14.
		assertEquals("Cannot parse 1 lines out of 14\n" + O + A + T + S + B, run("garbage\n" + DUMP));
		// Of the five objects, the first two are shown and three are skipped.
		assertEquals(O + A + "...\n(skipped 3 objects)\n", run(DUMP, "--first", "2"));
		assertEquals("(skipped 3 objects)\n...\n" + S + B, run(DUMP, "--last", "2"));
		String bound = "-".repeat(66) + "\n";
		// "--first -1" skips O and "--last -1" leaves out B, and a 66-dash bound line tagged with
		// the task id comes before the first object of each task.
		assertEquals("(skipped 1 objects)\n...\n1:" + bound + A + "2:" + bound + T + S + "...\n(skipped 1 objects)\n",
				run(DUMP, "--first", "-1", "--last", "-1", "--bounds"));
	}

	@Test
	void references() throws IOException {
		// A reference to a known object prints that object's line. The unknown 0x99 prints with a
		// "#:" prefix and its own text.
		assertEquals(O + "  -> " + A + "  -> #:0x00000099 (12) compiled method Foo.bar(I)V; 0x1\n" + A, run(DUMP, "--task", "1", "--refs"));
	}

	@Test
	void selections() throws IOException {
		assertEquals(T + S, run(DUMP, "--task", "2"));
		// A is referred to by O, and T by S, so only O, S and B are orphans.
		assertEquals(O + S + B, run(DUMP, "--orphans"));
		assertEquals(A, run(DUMP, "--size", "24"));
		assertEquals(A + T + S, run(DUMP, "--size", "24+"));
		// "24-" includes 24 itself: O is 16, A is 24 and B is 8 bytes.
		assertEquals(O + A + B, run(DUMP, "--size", "24-"));
		assertEquals(T, run(DUMP, "--address", "0x30"));
		// 0x99 appears only as a reference, never as an object line, so nothing is printed.
		assertEquals("", run(DUMP, "--address", "0x99"));
		// --type finds its pattern anywhere in the type, while --regexp below must match the whole
		// type.
		assertEquals(T + B, run(DUMP, "--type", "Thread|Array"));
		assertEquals(A + S, run(DUMP, "--regexp", "instance.*"));
	}

	@Test
	void exclude() throws IOException {
		Path exclude = Files.writeString(dir.resolve("exclude.txt"), "instance of A\n");
		// An excluded object is left out of the listing but still shows as a reference.
		assertEquals(O + "  -> " + A + "  -> #:0x00000099 (12) compiled method Foo.bar(I)V; 0x1\n" + T + B,
				run(DUMP, "--exclude", exclude.toString(), "--size", "32-", "--refs"));
		// A is held only by the excluded o, and is still no orphan.
		Files.writeString(exclude, "Object o\n");
		// Excluding o leaves A held only by an excluded object, yet A is still not counted as an
		// orphan; T is held by S.
		assertEquals(S + B, run(DUMP, "--exclude", exclude.toString(), "--orphans"));
	}

	@Test
	void sort() throws IOException {
		// The sizes rise 8, 16, 24, 32, 40.
		assertEquals(B + O + A + T + S, run(DUMP, "--sort", "size"));
		// Lowercase "instance" sorts after uppercase types, and "execution_stack" sorts after "A",
		// so reverse order puts S first.
		assertEquals(S + A + T + O + B, run(DUMP, "--rsort", "type"));
		// An object with an empty type sorts first, and its line is printed with a trailing space
		// after the size.
		assertEquals("0x00000060 (4) \n" + B + O + T + A + S, run(DUMP + "0x00000060 (4)\n", "--sort", "type"));
	}

	@Test
	void tasks() throws IOException {
		assertEquals("Tasks = [1, 2]\n", run(DUMP, "--tasks"));
	}

	@Test
	void stacks() throws IOException {
		// The stack of thread T comes from S, and each method frame is printed with its parameter
		// list emptied.
		assertEquals("thread 0x00000030, task 2, Thread main\n  - Foo.bar()\n  - Baz.qux()\n\n", run(DUMP, "--stacks"));
	}

	@Test
	void debug() throws IOException {
		assertTrue(run(DUMP, "--debug", "--tasks").contains("debug: Loaded 5 objects. Excluded: 0\n"));
		assertFalse(run(DUMP, "--tasks").contains("debug:"));
	}

	@Test
	void devlog() throws IOException {
		assertEquals(run(DUMP, "--refs"), run(DUMP.replaceAll("(?m)^", "VM - "), "--devlog", "--refs"));
	}

	@Test
	void holders() throws IOException {
		// o is held by H1..H6, and each Hk+1 by Hk too: a chain with no cycle.
		String holders = "";
		// Each Hk at 0x10+k references o and the next address, so Hk holds Hk+1; H6 points at
		// 0x17, which has no object.
		for (int k = 1; k <= 6; k++)
			holders += String.format("0x%08x (8) H%d\n  -> 0x00000010\n  -> 0x%08x\n", 0x10 + k, k, 0x11 + k);
		String out = run("0x00000010 (16) Object o\n" + holders, "--address", "10", "--holders");
		assertTrue(out.contains("    0x00000011 (8) H1\n"), out);
		assertFalse(out.contains("<loop>"), out);
		// Adding a reference from o to H6 closes the cycle o, H6, o, which must be reported as a
		// loop.
		assertTrue(run("0x00000010 (16) Object o\n  -> 0x00000016\n" + holders, "--address", "10", "--holders").contains("<loop> 0x00000010 (16) Object o\n"));
		// With depth 1, H6 is shown as a direct holder and the levels below it are replaced by
		// "...".
		assertTrue(run("0x00000010 (16) Object o\n" + holders, "--address", "10", "--depth", "1").contains("  0x00000016 (8) H6\n    ...\n"));
	}

	@Test
	void total() throws IOException {
		// The expected sum is above Integer.MAX_VALUE and is printed with grouping commas.
		assertEquals("Total = 4,000,000,000 bytes 2 objects\n", run("0x00000010 (2000000000) Byte Array\n0x00000020 (2000000000) Byte Array\n", "--total"));
	}

	@Test
	void stats() throws IOException {
		String dump = """
				0x00000010 (92) Task main; 0x14bb4dd0
				0x00000020 (16) Task Mirror 0x14bbe018
				0x00000030 (24) instance of A
				^^^^^^^^^^[task 1]^^^^^^^^^^\s
				0x00000040 (8) Byte Array
				^^^^^^^^^^[task 2]^^^^^^^^^^\s
				0x00000050 (4) Object o
				""";
		String out = run(dump, "--stats");
		// Task 1's kinds are listed by rising byte count, and both Task lines are reduced to a
		// kind name without their hex values.
		assertTrue(out.contains("  16 bytes 1 objects: Task Mirror\n  24 bytes 1 objects: instance of A\n  92 bytes 1 objects: Task\n"), out);
		assertTrue(out.contains("COMMON STATISTICS"), out);
		// A limit of 2 keeps the two largest kinds, 24 and 92, behind "...", while the total still
		// counts all three objects: 92 + 16 + 24 = 132.
		assertEquals("\nTASK 1 STATISTICS\n-----------------\n(top 2 items only)\n  ...\n  24 bytes 1 objects: instance of A\n  92 bytes 1 objects: Task\n"
				+ "Total = 132 bytes 3 objects\n", run(dump, "--stats-task", "1", "--stats-limit", "2"));
	}
}
