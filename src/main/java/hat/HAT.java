/*
 * Parses a text heap dump into objects keyed by address, then filters, sorts and prints them as
 * the command-line options ask. parseExecCmds fixes the order: the exclude list is loaded first so
 * each object is marked as it is parsed, the working list is then built from the dump without
 * excluded objects, and the filter, sort and print steps all act on that list. The address map
 * stays complete and serves every lookup of referenced or holding objects, while a second map
 * keeps the text seen on reference lines. All output goes to standard output.
 */
package hat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HAT {
	/**
	 * Set first by parseExecCmds; debug and most steps read it, so no other method can run before
	 * that.
	 */
	private Arguments args;

	// simple dump
	private ArrayList<MemObject> memory;
	/**
	 * Every parsed object by address in file order, excluded ones too, so references to them still
	 * resolve; the filters only change memory, never this map.
	 */
	private LinkedHashMap<Long, MemObject> dump;
	/**
	 * For each referenced address, the text after it on the first reference line naming it; used
	 * when no object line exists for that address and for stack frames.
	 */
	private HashMap<Long, String> referenceText;
	private ArrayList<String> excludeList = new ArrayList<>();

	private static final Logger logger = Logger.getLogger(HAT.class.getName());
	/**
	 * With device-log input "VM - " is put right after each anchoring "^" (and in front of the
	 * task boundary pattern), so every pattern matches after that prefix as it does on a plain
	 * line.
	 */
	private static final String DEVICE_LOG_PATTERN = "VM - ", COMMENT_PATTERN = "^#(.*)",
			MEM_OBJECT_PATTERN = "^0x(\\w+)(\\s+\\(-?\\d+\\))?( .*)?",
			MEM_REFERENCE_PATTERN = "^\\s+(?:->\\s+)?0x(\\w+)( .*)?",
			TASK_BOUNDARY_PATTERN = "\\^{10,}\\[task (\\d+)\\]\\^{10,} ";

	/**
	 * Compiled by preparePatterns at each load, since the device-log prefix depends on the
	 * options.
	 */
	private Pattern commentPattern, memObjectPattern, memReferencePattern, taskBoundaryPattern;

	/**
	 * The first is a plain prefix for startsWith, not a regex. In the second, group 2 is the
	 * method name before its parameter list: "(3) method Foo.bar(I)V x" yields "Foo.bar".
	 */
	private static final String EXECUTION_STACK_PATTERN = "instance of execution_stack", METHOD_PATTERN = "\\(\\d+\\)( compiled)? method ([^(]+)\\([^)]*\\).+$";

	/**
	 * On bad arguments, no dump file or a help request only usage is printed. The later steps run
	 * in this fixed order whatever the order of the options, so filtering always comes before
	 * sorting and sorting before any printing.
	 */
	void parseExecCmds(String[] cmds) {
		args = Arguments.parseArgs(cmds);
		if (args == null || args.dumpFile == null || args.help) {
			Arguments.usage();
			return;
		}

		// Must precede loadDumpFile, because checkExcluded marks objects while the dump is read.
		if (args.excludeListFile != null)
			loadExcludeFile(args.excludeListFile);

		loadDumpFile(args.dumpFile);
		// Needs the filled dump; the orphan filter in doGet depends on the holders it builds.
		initMemory();
		if (args.getObjects)
			doGet();
		if (args.sortObjects)
			doSort();
		if (args.printObjects)
			doPrint();
		if (args.printObjectsTotal)
			doPrintTotal();
		if (args.printTaskList)
			doPrintTaskList();
		if (args.printObjectStats)
			doStats();
		if (args.printStackTraces)
			doStackTraces();
	}

	/**
	 * Only the first nonzero criterion applies, tried as size, then type, then task; -1 sorts
	 * descending and any other nonzero value ascending. Collections.sort is stable, so ties keep
	 * their file order.
	 */
	void doSort() {
		if (args.sortObjectsBySize != 0)
			Collections.sort(memory, args.sortObjectsBySize == -1 ? Collections.reverseOrder(MemObject.SIZE_ORDER) : MemObject.SIZE_ORDER);
		else if (args.sortObjectsByType != 0)
			Collections.sort(memory, args.sortObjectsByType == -1 ? Collections.reverseOrder(MemObject.TYPE_ORDER) : MemObject.TYPE_ORDER);
		else if (args.sortObjectsByTaskId != 0)
			Collections.sort(memory, args.sortObjectsByTaskId == -1 ? Collections.reverseOrder(MemObject.TASK_ORDER) : MemObject.TASK_ORDER);

		debug("Sorted " + memory.size() + " objects");
	}

	/**
	 * Sums the int sizes into a long, so the total can exceed the int range.
	 */
	void doPrintTotal() {
		long bytes = 0;

		for (MemObject o : memory)
			bytes += o.size;

		println("Total = %,d bytes %,d objects", bytes, memory.size());
	}

	/**
	 * Counts decimal digits and adds one column per three digits for the grouping commas of %,d:
	 * 1234567 has 7 digits, 7 + 7/3 = 9, the width of "1,234,567". Zero or negative values give 0.
	 */
	int width(long value) {
		int w = 0;
		while (value > 0) {
			value /= 10;
			w++;
		}
		return w + (w / 3);
	}

	/**
	 * Per-group byte and object totals, plus the largest group totals, which set the column widths
	 * when printing.
	 */
	private class Statistics {
		private class Group {
			String name;
			long size;
			int num;

			Group(String name) {
				this.name = name;
			}
		}

		private HashMap<String, Group> data = new HashMap<>();
		private long totalSize;
		private int totalNum;
		private long maxSize;
		private int maxNum;

		/**
		 * Creates the group on first use. maxSize and maxNum track the largest group totals, not
		 * the largest single object.
		 */
		void add(String group, MemObject o) {
			Group g = data.get(group);
			if (g == null)
				data.put(group, g = new Group(group));

			g.size += o.size;
			g.num++;
			if (g.size > maxSize)
				maxSize = g.size;
			if (g.num > maxNum)
				maxNum = g.num;
			totalSize += o.size;
			totalNum++;
		}

		/**
		 * Ascending by total size, so the largest groups come last and print can take its limit
		 * from the tail.
		 */
		private ArrayList<Group> getSorted() {
			ArrayList<Group> sorted = new ArrayList<Group>(data.size());
			sorted.addAll(data.values());
			Collections.sort(sorted, new Comparator<Group>() {
				@Override
				public int compare(Group o1, Group o2) {
					return o1.size > o2.size ? 1 : (o1.size < o2.size ? -1 : 0);
				}
			});
			return sorted;
		}

		private void printTitle(String title) {
			char[] bars = new char[title.length()];
			Arrays.fill(bars, '-');
			println(title);
			println(new String(bars));
		}

		void print(String title) {
			ArrayList<Group> sorted = getSorted();
			// Built in two passes: String.format fills in the widths, then each # becomes %; with
			// widths 9 and 5 the result is "  %,9d bytes %,5d objects: %s".
			String fmt = String.format("  #,%dd bytes #,%dd objects: #s", width(maxSize), width(maxNum)).replaceAll("#", "%");
			int begin = 0, num = sorted.size();

			printTitle(title);

			// A limit of 0 or less, or one not below the group count, prints every group;
			// otherwise only the last printStatsLimit groups, the largest, follow a "..." row.
			if (args.printStatsLimit > 0 && args.printStatsLimit < num) {
				println("(top %d items only)", args.printStatsLimit);
				println(String.format("  #%ds", width(maxSize)).replace("#", "%"), "...");
				begin = num - args.printStatsLimit;
			}

			for (int i = begin; i < num; i++) {
				Group g = sorted.get(i);
				println(fmt, g.size, g.num, g.name);
			}

			println("Total = %,d bytes %,d objects", totalSize, totalNum);
		}
	}

	/**
	 * Groups objects by the first text in their type matched by the pattern below, or "other" when
	 * nothing matches. A negative printStatsTask gives one table per task plus a combined one; a
	 * task number gives only that task's table.
	 */
	void doStats() {
		debug("stats: %d:%d", args.printStatsLimit, args.printStatsTask);

		int task = args.printStatsTask;
		HashMap<Integer, Statistics> data = new HashMap<>();
		Statistics common = new Statistics();
		String groups = "(^instance of [^ ]+)" // object instance: "instance of hidden.directmethodref; 0x14bbd015 (16)
				+ "|(^class)(?= [^ ]+)" // class object: "class sun/misc/URLClassPath"
				+ "|(^method)(?= [^ ]+)" // methods: "method Infl.<clinit>()V; 0x14bb3108 (48) 0x14000000"
				+ "|(^Thread)(?= )" // threads: "Thread cs_queue; 0x14bb3ab0 (68) 0xf0151288 1,024,000 Alive 0xf014a400"
				+ "|(^Inflater)" // "Inflater end; 0x14bb2350 (24) 1"
				+ "|(^Task Mirror)" // "Task Mirror 0x14bbe018 "
				+ "|(^Task)" // tasks: "Task main; 0x14bb4dd0 (92) 0xf0157598 50,399.591ms"
				+ "|(^Mirror)(?= for )" // "Mirror for class sun/reflect/NativeConstructorAccessorImpl" +
										// sun.reflect.NativeConstructorAccessorImpl : Array"
				+ "|(?<=^(Instance|ObjArray))(Class)" // "InstanceClass" and "ObjArrayClass"
				+ "|^an (instance of class [^ ]+)" // "an instance of class <name>"
				+ "|(^#)(?=[^ ]+)" // null: "#0x00456ca1#, counter: 251, mark-bit: 0"
				+ "|(^String)(?= \".*\")" // "String \"*/*\"; 0x14bb703c (32) 3"
				+ "|(^Thread$)" // "ThreadQueue"
				+ "|(^Task$)" // "TaskQueue"
				+ "|(^Method)(?= [^ ]+)" // "Method <class>.<init>([Ljava/lang/String;)V; 0xf0156800"
				+ "|(^ClassInfo)(?= [^ ]+)" // "ClassInfo <class>; 0x14bb4a10 (100) 1 0xf014c3e8"
				+ "|(^JavaNear)(?= prototype)" // "JavaNear prototype 0x14bb785c "
				+ "|(^StackmapList$)" // "StackmapList"
				+ "|(^ConstantPool$)" // "ConstantPool"
				+ "|(^EntryActivation$)" // no examples
				+ "|^An (execution stack)" // "An execution stack; 0x14bbd388 (1024) 1 0xf0151288    Thread    0x14bbe018 3"
				// arrays:
				+ "|((Byte|Char|Double|Float|Int|Long|Object|Short) Array)";
		// The group key is the first matching text in the type, so the order of alternatives
		// matters: "Task Mirror" is tried before "Task".
		Pattern p = Pattern.compile(groups);

		for (MemObject o : memory) {
			Matcher m = p.matcher(o.type);

			String group;
			if (!m.find()) {
				group = "other";
				debug("other group: " + o);
			} else {
				group = m.group();
			}

			// The combined table also counts objects with no task (taskId -1), which the per-task
			// tables skip.
			if (task < 0)
				common.add(group, o);

			if (o.taskId >= 0 && (task < 0 || o.taskId == task)) {
				Statistics s = data.get(o.taskId);
				if (s == null)
					data.put(o.taskId, s = new Statistics());
				s.add(group, o);
			}
		}

		// Tasks print in HashMap order, not sorted by number.
		for (Map.Entry<Integer, Statistics> e : data.entrySet()) {
			println();
			e.getValue().print("TASK " + e.getKey() + " STATISTICS");
		}

		// Left out when doGet already kept a single task, since the combined table would then
		// match that task's table.
		if (task < 0 && args.getTaskObjects == -1) {
			println();
			common.print("COMMON STATISTICS");
		}
	}

	/**
	 * Applies the filters in this order, each narrowing memory in place through its iterator; the
	 * address filter instead replaces the whole list.
	 */
	void doGet() {
		Iterator<MemObject> i;

		if (args.getTaskObjects != -1) {
			int task = args.getTaskObjects;

			debug("get task: " + task);
			i = memory.iterator();
			while (i.hasNext()) {
				if (i.next().taskId != task)
					i.remove();
			}
		}

		// Orphans are objects no dumped object references; holders is filled only because
		// initMemory checks this option.
		if (args.getOrphans) {
			debug("get orphans");

			i = memory.iterator();
			while (i.hasNext()) {
				MemObject o = i.next();
				if (o.holders.size() > 0)
					i.remove();
			}
		}

		// getObjectsWithSizeCheck picks the test: 0 keeps sizes equal to the limit, 1 keeps sizes
		// at least it, -1 keeps sizes at most it; other values remove nothing. With limit 64 and
		// check 1, a 48-byte object is removed.
		if (args.getObjectsWithSize != -1) {
			int size = args.getObjectsWithSize;
			int type = args.getObjectsWithSizeCheck;

			debug("get size: " + (type == 0 ? "=" : (type == 1 ? ">=" : (type == -1 ? "<=" : "???"))) + size);
			i = memory.iterator();
			while (i.hasNext()) {
				MemObject o = i.next();

				if ((type == 0 && o.size != size) || (type == 1 && o.size < size) || (type == -1 && o.size > size))
					i.remove();
			}
		}

		if (args.getObjectByAddress != -1) {
			long addr = args.getObjectByAddress;
			debug("get addr: " + Long.toHexString(addr));
			// Replaces the list with the single object at that address, discarding the earlier
			// filters; if the address is not in the dump, the list is left empty.
			memory.clear();
			if (dump.containsKey(addr))
				memory.add(dump.get(addr));
		}

		// The option is wrapped as .*(type).*, so it is a regex that may match anywhere in the
		// type; the regexp filter below must match the whole type instead.
		if (args.getObjectsWithType != null) {
			String type = args.getObjectsWithType;
			debug("get type: " + type);

			i = memory.iterator();
			while (i.hasNext()) {
				if (!i.next().type.matches(".*(" + type + ").*"))
					i.remove();
			}
		}

		if (args.getObjectsByRegexp != null) {
			String regexp = args.getObjectsByRegexp;
			debug("get regexp: " + regexp);

			i = memory.iterator();
			while (i.hasNext()) {
				if (!i.next().type.matches(regexp))
					i.remove();
			}
		}
	}

	/**
	 * Builds the working list in dump order without excluded objects. Holders come from every
	 * object's references, excluded ones included, and only for the options that read them;
	 * references to addresses with no object line are skipped.
	 */
	void initMemory() {
		memory = new ArrayList<>();

		for (MemObject o : dump.values()) {
			if (!o.excluded)
				memory.add(o);

			if (args.printObjectHolders || args.getOrphans) {
				for (Long ref : o.references) {
					MemObject mo = dump.get(ref);

					if (mo != null)
						mo.holders.add(o);
				}
			}
		}
	}

	/**
	 * One line per reference in recorded order, duplicates included.
	 */
	void printRefs(MemObject o) {
		for (Long ref : o.references) {
			MemObject mo = dump.get(ref);
			// References to addresses with no object line fall back to the text recorded for them
			// in referenceText.
			println("  -> " + (mo != null ? mo : String.format("#:0x%08x %s", ref, referenceText.containsKey(ref) ? referenceText.get(ref) : "<unknown>")));
		}
	}

	void printHolders(MemObject o) {
		printHoldersImpl(0, o, new ArrayList<MemObject>());
	}

	private static final Pattern methodPattern = Pattern.compile(METHOD_PATTERN);

	/**
	 * Treats the first reference as the stack's thread and the rest as frames. Stacks with fewer
	 * than two references print nothing; frames whose reference text is missing or does not match
	 * methodPattern are skipped.
	 */
	private void printStackTrace(MemObject stack) {
		ArrayList<Long> refs = stack.references;

		if (refs.size() > 1) {
			MemObject mobj = dump.get(refs.get(0));

			if (mobj == null || !mobj.type.startsWith("Thread")) {
				debug("Invalid thread reference in stack object: " + mobj);
				return;
			}

			println("thread 0x%08x, task %d, %s", mobj.address, mobj.taskId, mobj.type);

			for (int j = 1; j < refs.size(); j++) {
				String entry = referenceText.get(refs.get(j));
				Matcher matcher = entry != null ? methodPattern.matcher(entry) : null;
				if (matcher != null && matcher.find())
					println("  - " + matcher.group(2) + "()");
			}
		}
	}

	/**
	 * Selects stacks by type prefix from the filtered list, so earlier filters limit which stacks
	 * appear; a blank line follows each even when its stack printed nothing.
	 */
	void doStackTraces() {
		for (MemObject mo : memory) {
			if (mo.type.startsWith(EXECUTION_STACK_PATTERN)) {
				printStackTrace(mo);
				println();
			}
		}
	}

	/**
	 * Depth-first walk up the holder graph with two spaces of indent per level. path holds the
	 * chain from the start object, so a holder already on it prints as <loop> instead of
	 * recursing. printHoldersDepth 0 means no limit; with 2, holders and their holders print, and
	 * the next level prints one "..." line and stops.
	 */
	void printHoldersImpl(int depth, MemObject o, ArrayList<MemObject> path) {
		depth++;
		path.add(o);
		String prefix = "";
		for (int i = 0; i < depth; i++)
			prefix += "  ";

		int max_depth = args.printHoldersDepth;
		for (MemObject mo : o.holders) {
			// The loop check comes first, so a looping holder is reported even past the depth
			// limit.
			if (path.contains(mo)) {
				println(prefix + "<loop> " + mo);
			} else if (max_depth != 0 && depth > max_depth) {
				println(prefix + "...");
				break;
			} else {
				int npath = path.size();
				path.add(mo);
				println(prefix + mo);

				printHoldersImpl(depth, mo, path);
				// Removes this holder and what the recursive call added, so sibling branches do not
				// treat each other's objects as loops.
				path.subList(npath, path.size()).clear();
			}
		}
	}

	/**
	 * Picks the slice [begin, end) to print. A positive printFirstObjects keeps the first N, a
	 * negative one skips the first N; a positive printLastObjects keeps the last N, a negative one
	 * drops the last N. Each is ignored unless its magnitude is below the list size. With 10
	 * objects and printLastObjects 3, begin is 7 and "(skipped 7 objects)" leads.
	 */
	void doPrint() {
		int num = memory.size(), begin = 0, end = num, last = -1;

		if (args.printFirstObjects != 0) {
			int objects = args.printFirstObjects;

			debug("print first: " + objects);
			if (objects < num && -objects < num) {
				if (objects > 0) {
					end = objects;
				}

				if (objects < 0) {
					begin = -objects;
				}
			}
		}

		if (args.printLastObjects != 0) {
			int objects = args.printLastObjects;

			debug("print last: " + objects);
			if (objects < num && -objects < num) {
				if (objects > 0) {
					begin = num - objects;
				}

				if (objects < 0) {
					end = num + objects;
				}
			}
		}

		if (begin > 0) {
			println("(skipped %,d objects)", begin);
			println("...");
		}

		for (int i = begin; i < end; i++) {
			MemObject o = memory.get(i);
			if (o.excluded)
				continue;

			// A header prints each time the task id changes, so each task forms one block only
			// when the list is sorted by task.
			if (args.printTaskBounds && o.taskId != last) {
				last = o.taskId;
				println(last + ":------------------------------------------------------------------");
			}
			println(o.toString());

			if (args.printObjectRefs)
				printRefs(o);

			if (args.printObjectHolders)
				printHolders(o);
		}

		if (end < num) {
			println("...");
			println("(skipped %,d objects)", num - end);
		}
	}

	/**
	 * Task ids in order of first appearance in the filtered list, without duplicates and without
	 * the -1 of objects with no task.
	 */
	void doPrintTaskList() {
		ArrayList<Integer> tasks = new ArrayList<>();

		for (MemObject o : memory) {
			if (o.taskId != -1 && !tasks.contains(o.taskId))
				tasks.add(o.taskId);
		}

		debug("doTaskList: " + tasks.size());
		println("Tasks = " + tasks);
	}

	/**
	 * A read failure is logged and keeps whatever lines were read before it; the dump is then
	 * loaded with that list.
	 */
	void loadExcludeFile(String file) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Each line is a substring searched for in raw object lines.
            excludeList = new ArrayList<>();
            String line;

            while ((line = reader.readLine()) != null)
                excludeList.add(line);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to load exclude list", e);
		}
		debug("Exclude list: loaded " + excludeList.size() + " objects");
	}

    /**
     * Needs args for the device-log choice. The boundary pattern has no anchor, so the prefix goes
     * in front of it and it can match anywhere in a line.
     */
    void preparePatterns() {
        String prefix = args.devlog ? DEVICE_LOG_PATTERN : "";
        commentPattern = Pattern.compile(COMMENT_PATTERN.replaceFirst("\\^", "^" + prefix));
        memObjectPattern = Pattern.compile(MEM_OBJECT_PATTERN.replaceFirst("\\^", "^" + prefix));
        memReferencePattern = Pattern.compile(MEM_REFERENCE_PATTERN.replaceFirst("\\^", "^" + prefix));
        taskBoundaryPattern = Pattern.compile(prefix + TASK_BOUNDARY_PATTERN);
    }

    private String trim(String s) {
	    return s != null ? s.trim() : null;
    }

	/**
	 * Each line is tried as a comment, an object header, a reference of the last header, then a
	 * task boundary, in that order; anything else counts as unparsed. An I/O failure is logged and
	 * keeps what was read so far.
	 */
	void loadDumpFile(String file) {
	    debug("Loading " + file);
		String line;
		int unparsed = 0;
        int lineNum = 0;
        dump = new LinkedHashMap<>();
        referenceText = new HashMap<>();
        long excluded = 0;
        preparePatterns();
        MemObject currentObject = null;
        ArrayList<MemObject> taskObjects = new ArrayList<>();

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			while ((line = reader.readLine()) != null) {
                lineNum++;

                if (commentPattern.matcher(line).find()) {
					continue;
				}

                Matcher matcher = memObjectPattern.matcher(line);
                // Example: "0x14bb3108 (48) method Infl.<clinit>()V" gives address 0x14bb3108,
                // size 48 and type "method Infl.<clinit>()V". A later header with the same address
                // replaces the earlier one in dump.
                if (matcher.find()) {
                    MemObject mo = new MemObject();
                    mo.address = Long.parseLong(matcher.group(1), 16);
                    // Group 2 keeps its leading whitespace, so it is trimmed before the
                    // parentheses are cut off; a header without a size keeps size 0.
                    String sizeStr = trim(matcher.group(2));
                    if (sizeStr != null) {
                        mo.size = Integer.parseInt(sizeStr.substring(1, sizeStr.length() - 1));
                    }
                    // A header with no text after the address and size gets an empty type.
                    mo.type = matcher.group(3) != null ? matcher.group(3).trim() : "";
                    mo.raw = line;
                    // -1 means no task yet; the next task boundary sets the real id.
                    mo.taskId = -1;
					checkExcluded(mo);
					excluded += mo.excluded ? 1 : 0;

					dump.put(mo.address, mo);
					currentObject = mo;
					taskObjects.add(mo);
                    continue;
                }

                matcher = memReferencePattern.matcher(line);
                if (matcher.find()) {
                    long addr = Long.parseLong(matcher.group(1), 16);
					// The reference belongs to the most recent object header.
					currentObject.addReferences(addr);
					if (!referenceText.containsKey(addr))
					    referenceText.put(addr, trim(matcher.group(2)));
					continue;
                }

                matcher = taskBoundaryPattern.matcher(line);
                if (matcher.find()) {
                    // A boundary follows its task's objects: "^^^^^^^^^^[task 3]^^^^^^^^^^ " gives
                    // task 3 to every header read since the previous boundary.
                    setTaskId(taskObjects, Integer.parseInt(matcher.group(1)));
                    taskObjects.clear();
                    continue;
                }

				// Unparsed lines are only counted and reported; parsing goes on.
				debug("Cannot parse line %d: %s", lineNum, line);
				unparsed ++;
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to load heap dump", e);
		}

		if (unparsed > 0)
			println("Cannot parse " + unparsed + " lines out of " + lineNum);

		debug("Loaded " + dump.size() + " objects. Excluded: " + excluded);
	}

	/**
	 * Plain substring match against the whole raw line; the first hit marks the object and ends
	 * the search.
	 */
	void checkExcluded(MemObject o) {
		for (String exclude : excludeList) {
			if (o.raw.contains(exclude)) {
				o.excluded = true;
				break;
			}
		}
	}

    /**
     * Reports each object that already had a task before overwriting its id.
     */
    void setTaskId(ArrayList<MemObject> objects, int taskId) {
	    for (MemObject object : objects) {
	        if (object.taskId != -1)
	            println("Object task redefinition: " + object);
	        object.taskId = taskId;
        }
    }

	void println() {
		System.out.println();
	}

	/**
	 * Single-argument calls bind here rather than to the varargs overload, so text containing %
	 * prints as is.
	 */
	void println(String line) {
		System.out.println(line);
	}

	/**
	 * Appends a newline to the format, so callers leave out %n.
	 */
	void println(String fmt, Object... args) {
		System.out.printf(fmt + "\n", args);
	}

	/**
	 * Reads args, which parseExecCmds sets before any caller runs.
	 */
	void debug(String msg) {
		if (args.debug)
			System.out.println("debug: " + msg);
	}

	void debug(String fmt, Object... args) {
		if (this.args.debug)
			System.out.printf("debug: " + fmt + "\n", args);
	}

	void debugA(ArrayList<String> a) {
		if (args.debug)
			for (String line : a)
				println(line);
	}
}
