/*
 * Turns the command-line words into one Arguments value. Each option sets its own field, selection
 * options also set getObjects, and listing options also set printObjects. The first word without a
 * leading dash becomes the dump file. Parsing stops at the first error, prints a message on
 * System.err and returns null. After the loop, the object listing is switched on when no other
 * report (total, tasks, stats or stacks) was asked for.
 */
package hat;

/**
 * The command-line options that HAT reads; each field keeps its default unless its option is
 * given.
 */
class Arguments {
	String dumpFile = null, excludeListFile = null;
	boolean help = false, debug = false, devlog = false;

	// selection
	boolean getObjects = false, getOrphans = false;
	/**
	 * Stays -1 unless --task gives a task id.
	 */
	int getTaskObjects = -1;
	/**
	 * The check is 0 for a size of exactly N, 1 for at least N and -1 for at most N.
	 */
	int getObjectsWithSize = -1, getObjectsWithSizeCheck = 0;
	/**
	 * Set by --address, read as hexadecimal; stays -1 otherwise.
	 */
	long getObjectByAddress = -1;
	String getObjectsWithType = null, getObjectsByRegexp = null;

	// order: 1 sorts by that key, -1 sorts by it in reverse
	boolean sortObjects = false;
	int sortObjectsBySize = 0, sortObjectsByType = 0, sortObjectsByTaskId = 0;

	// reports
	boolean printObjects = false, printTaskBounds = false, printObjectRefs = false, printObjectHolders = false;
	int printFirstObjects = 0, printLastObjects = 0, printHoldersDepth = 0;
	boolean printObjectsTotal = false, printTaskList = false, printObjectStats = false, printStackTraces = false;
	int printStatsLimit = 0, printStatsTask = -1;

	/**
	 * Returns null, after a line naming the argument on System.err, for an unknown option, a
	 * missing or bad value, or a second dump file.
	 */
	static Arguments parseArgs(String[] args) {
		Arguments a = new Arguments();
		String arg = null;
		// Declared outside the loop so the catch can still see which word the failure stopped on.
		int i = 0;

		try {
			for (; i < args.length; i++) {
				arg = args[i];

				switch (arg) {
				case "-h":
				case "--help":
					a.help = true;
					break;
				case "--debug":
					a.debug = true;
					break;
				case "--devlog":
					a.devlog = true;
					break;
				case "--exclude":
					// args[++i] takes the next word as the value, even one that starts with a
					// dash, so --first -1 works. If no word follows, it throws
					// ArrayIndexOutOfBoundsException, which the catch reports as a missing value.
					a.excludeListFile = args[++i];
					break;
				case "--task":
					a.getTaskObjects = Integer.parseInt(args[++i]);
					a.getObjects = true;
					break;
				case "--orphans":
					a.getOrphans = true;
					a.getObjects = true;
					break;
				case "--size":
					String size = args[++i];
					// "24+" gives check 1, and the last character is stripped so the size is 24.
					// "24-" gives -1 the same way. "24" gives 0 and is parsed whole.
					a.getObjectsWithSizeCheck = size.endsWith("+") ? 1 : (size.endsWith("-") ? -1 : 0);
					// A value such as "big" throws NumberFormatException, which is an
					// IllegalArgumentException, so the catch below handles it.
					a.getObjectsWithSize = Integer.parseInt(a.getObjectsWithSizeCheck == 0 ? size : size.substring(0, size.length() - 1));
					a.getObjects = true;
					break;
				case "--address":
					// "0x30" becomes "30", which is 48; "10" without the prefix is 16.
					a.getObjectByAddress = Long.parseLong(args[++i].replaceFirst("^0x", ""), 16);
					a.getObjects = true;
					break;
				case "--type":
					a.getObjectsWithType = args[++i];
					a.getObjects = true;
					break;
				case "--regexp":
					a.getObjectsByRegexp = args[++i];
					a.getObjects = true;
					break;
				case "--sort":
				case "--rsort":
					// Each key has its own field, so several keys can be set at once, and a
					// repeated key keeps the last order given.
					int order = arg.equals("--sort") ? 1 : -1;
					String key = args[++i];
					if (key.equals("size"))
						a.sortObjectsBySize = order;
					else if (key.equals("type"))
						a.sortObjectsByType = order;
					else if (key.equals("task"))
						a.sortObjectsByTaskId = order;
					else
						throw new IllegalArgumentException(key);
					a.sortObjects = true;
					break;
				case "--print":
					a.printObjects = true;
					break;
				case "--first":
					a.printFirstObjects = Integer.parseInt(args[++i]);
					a.printObjects = true;
					break;
				case "--last":
					a.printLastObjects = Integer.parseInt(args[++i]);
					a.printObjects = true;
					break;
				case "--bounds":
					a.printTaskBounds = true;
					a.printObjects = true;
					break;
				case "--refs":
					a.printObjectRefs = true;
					a.printObjects = true;
					break;
				case "--depth":
					a.printHoldersDepth = Integer.parseInt(args[++i]);
					// and on, as --holders
				case "--holders":
					a.printObjectHolders = true;
					a.printObjects = true;
					break;
				case "--total":
					a.printObjectsTotal = true;
					break;
				case "--tasks":
					a.printTaskList = true;
					break;
				case "--stats-limit":
					a.printStatsLimit = Integer.parseInt(args[++i]);
					a.printObjectStats = true;
					break;
				case "--stats-task":
					a.printStatsTask = Integer.parseInt(args[++i]);
					// and on, as --stats
				case "--stats":
					a.printObjectStats = true;
					break;
				case "--stacks":
					a.printStackTraces = true;
					break;
				default:
					// Only words that no case above took as an option or as a value reach here.
					if (arg.startsWith("-")) {
						System.err.println("Unknown option: " + arg);
						return null;
					}
					// Only one dump file is allowed per run.
					if (a.dumpFile != null) {
						System.err.println("Second dump file: " + arg);
						return null;
					}
					a.dumpFile = arg;
				}
			}
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// i stands on the bad value, or past the end when the value is missing.
			System.err.println("Missing or bad value for " + arg + (i < args.length ? ": " + args[i] : ""));
			// For "--size big" the message is "Missing or bad value for --size: big". A trailing
			// "--task" with nothing after it prints the option alone.
			return null;
		}

		// This is the default report: the listing runs unless some other report was asked for,
		// even if no listing option was given.
		if (!a.printObjectsTotal && !a.printTaskList && !a.printObjectStats && !a.printStackTraces)
			a.printObjects = true;
		return a;
	}

	/**
	 * Only prints the text; the caller decides when to show it.
	 */
	static void usage() {
		System.out.print("""
				Usage: java -jar hat.jar [options] DUMP
				  -h, --help        print this help
				  --debug           print debug messages too
				  --devlog          DUMP is a device log: each line starts with "VM - "
				  --exclude FILE    leave out objects whose line holds any line of FILE
				Selection, in this order:
				  --task N          objects of task N
				  --orphans         objects that no object refers to
				  --size N          objects of N bytes; N+ at least, N- at most N bytes
				  --address HEX     the object at that address, with or without 0x
				  --type TEXT       objects whose type holds TEXT (a regular expression)
				  --regexp RE       objects whose whole type matches RE
				Order:
				  --sort KEY        by KEY: size, type or task
				  --rsort KEY       by KEY, in reverse
				Reports (the listing when none is asked for):
				  --print           list the objects
				  --first N         list the first N objects; -N skips the first N
				  --last N          list the last N objects; -N leaves out the last N
				  --bounds          mark where each task begins in the listing
				  --refs            list each object's references
				  --holders         list each object's holders, as a tree
				  --depth N         holders down to N levels only
				  --total           total bytes and objects
				  --tasks           the ids of the tasks
				  --stats           bytes and objects by kind, for each task and in common
				  --stats-limit N   the N largest kinds only
				  --stats-task N    statistics of task N alone
				  --stacks          the stack trace of each execution stack
				""");
	}
}
