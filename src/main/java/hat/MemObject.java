/*
 * Holds one object from the heap dump: its address, size, type text and raw line, its task, the
 * addresses it references and, once filled in, the objects that reference it. The static
 * comparators give the sort orders the analyzer chooses from.
 */
package hat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

class MemObject {
	long address = 0;
	String raw, type;
	int size = 0, taskId = 0;
	boolean excluded = false;
	/**
	 * Addresses in the order their reference lines appeared, duplicates kept; they need not have
	 * object lines of their own.
	 */
	final ArrayList<Long> references = new ArrayList<Long>();
	/**
	 * MemObject does not override equals, so this set compares holders by identity.
	 */
	final Set<MemObject> holders = new HashSet<MemObject>();

	void addReferences(Long ref) {
		references.add(ref);
	}

	static final Comparator<MemObject> ADDRESS_ORDER = new Comparator<MemObject>() {
		public int compare(MemObject o1, MemObject o2) {
			return Long.compare(o1.address, o2.address);
		}
	};
	static final Comparator<MemObject> SIZE_ORDER = new Comparator<MemObject>() {
		public int compare(MemObject o1, MemObject o2) {
			return Integer.compare(o1.size, o2.size);
		}
	};
	static final Comparator<MemObject> TYPE_ORDER = new Comparator<MemObject>() {
		public int compare(MemObject o1, MemObject o2) {
			return o1.type.compareTo(o2.type);
		}
	};
	static final Comparator<MemObject> TASK_ORDER = new Comparator<MemObject>() {
		public int compare(MemObject o1, MemObject o2) {
			return Integer.compare(o1.taskId, o2.taskId);
		}
	};

	public String debug() {
		return String.format("address: 0x%08x, size: %d, type: %s, taskId: %d\n%s\n", address, size, type, taskId, raw);
	}

	/**
	 * Prefixes the task id only when one is set, e.g. "3:0x14bb3108 (48) method Infl.<clinit>()V".
	 */
	@Override
	public String toString() {
		String entry = String.format("0x%08x (%d) %s", address, size, type);
		return taskId < 0 ? entry : taskId + ":" + entry;
	}
}
