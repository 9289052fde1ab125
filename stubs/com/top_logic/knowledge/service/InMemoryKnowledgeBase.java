/*
 * Stand-in for the host platform's class of this name: a knowledge base held in memory.
 */
package com.top_logic.knowledge.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.top_logic.basic.DummyIDFactory;
import com.top_logic.basic.TLID;
import com.top_logic.basic.sql.CommitContext;
import com.top_logic.knowledge.objects.KnowledgeObject;

/**
 * A thread-safe knowledge base held in memory.
 *
 * <p>
 * The committed state is an immutable snapshot replaced as a whole by each commit. Each thread
 * reads committed state from its own snapshot, taken at its first read, and keeps its uncommitted
 * changes in its own context until it commits or rolls back.
 * </p>
 */
public class InMemoryKnowledgeBase implements KnowledgeBase, Transaction, HistoryManager, CommitHandler {

	private final Object _commitLock = new Object();

	private volatile Map<TLID, Row> _committed = Collections.emptyMap();

	private final ThreadLocal<Map<TLID, Row>> _snapshot = new ThreadLocal<>();

	private final ThreadLocal<ThreadContext> _context = new ThreadLocal<>();

	/**
	 * One committed object: its type and its attribute values; never changed once published.
	 */
	private static final class Row {

		private final String _type;

		private final Map<String, Object> _values;

		Row(String type, Map<String, Object> values) {
			_type = type;
			_values = Collections.unmodifiableMap(values);
		}
	}

	/**
	 * The uncommitted changes of one thread.
	 */
	private static final class ThreadContext extends CommitContext {

		private final Map<TLID, String> _created = new LinkedHashMap<>();

		private final Map<TLID, Map<String, Object>> _changes = new HashMap<>();

		private final Set<TLID> _deleted = new HashSet<>();

		private final List<Committable> _committables = new ArrayList<>();
	}

	@Override
	public KnowledgeObject createKnowledgeObject(String type) {
		if (type == null) {
			throw new IllegalArgumentException("Object type must not be null.");
		}
		TLID id = DummyIDFactory.createId();
		writeContext()._created.put(id, type);
		return new KnowledgeObject(this, id);
	}

	@Override
	public KnowledgeObject getKnowledgeObject(String type, TLID id) {
		if (id == null || type == null || !type.equals(typeOf(id))) {
			return null;
		}
		return new KnowledgeObject(this, id);
	}

	@Override
	public List<KnowledgeObject> getAllKnowledgeObjects(String type) {
		ThreadContext context = _context.get();
		List<TLID> ids = new ArrayList<>();
		for (Map.Entry<TLID, Row> entry : snapshot().entrySet()) {
			if (entry.getValue()._type.equals(type) && (context == null || !context._deleted.contains(entry.getKey()))) {
				ids.add(entry.getKey());
			}
		}
		if (context != null) {
			for (Map.Entry<TLID, String> entry : context._created.entrySet()) {
				if (entry.getValue().equals(type)) {
					ids.add(entry.getKey());
				}
			}
		}
		Collections.sort(ids);
		List<KnowledgeObject> result = new ArrayList<>(ids.size());
		for (TLID id : ids) {
			result.add(new KnowledgeObject(this, id));
		}
		return result;
	}

	/**
	 * Reads an attribute of the object with the given id in the calling thread's context; null if
	 * the object is not visible or has no such value. Used by {@link KnowledgeObject}.
	 */
	public Object getAttributeValue(TLID id, String name) {
		if (typeOf(id) == null) {
			return null;
		}
		ThreadContext context = _context.get();
		if (context != null) {
			Map<String, Object> changes = context._changes.get(id);
			if (changes != null && changes.containsKey(name)) {
				return changes.get(name);
			}
		}
		Row row = snapshot().get(id);
		return row == null ? null : row._values.get(name);
	}

	/**
	 * Writes an attribute of the object with the given id in the calling thread's context. Used by
	 * {@link KnowledgeObject}.
	 *
	 * @throws IllegalStateException
	 *         If the object is not visible to the calling thread.
	 */
	public void setAttributeValue(TLID id, String name, Object value) {
		checkVisible(id);
		writeContext()._changes.computeIfAbsent(id, key -> new HashMap<>()).put(name, value);
	}

	/**
	 * Deletes the object with the given id in the calling thread's context. Used by
	 * {@link KnowledgeObject}.
	 *
	 * @throws IllegalStateException
	 *         If the object is not visible to the calling thread.
	 */
	public void deleteObject(TLID id) {
		checkVisible(id);
		ThreadContext context = writeContext();
		context._changes.remove(id);
		if (context._created.remove(id) == null) {
			context._deleted.add(id);
		}
	}

	@Override
	public boolean commit() {
		ThreadContext context = endContext();
		if (context == null) {
			return true;
		}
		List<Committable> committables = new ArrayList<>(context._committables);
		boolean success = false;
		try {
			success = prepareAll(committables, context) && publish(context);
		} finally {
			try {
				if (!success) {
					rollbackAll(committables, context);
				}
			} finally {
				completeAll(committables, context);
			}
		}
		return success;
	}

	@Override
	public boolean rollback() {
		ThreadContext context = endContext();
		if (context == null) {
			return true;
		}
		List<Committable> committables = new ArrayList<>(context._committables);
		try {
			return rollbackAll(committables, context);
		} finally {
			completeAll(committables, context);
		}
	}

	@Override
	public Transaction beginTransaction() {
		return this;
	}

	@Override
	public void close() {
		rollback();
	}

	@Override
	public void updateSessionRevision() {
		_snapshot.remove();
	}

	@Override
	public void addCommittable(Committable committable) {
		writeContext()._committables.add(committable);
	}

	@Override
	public void removeCommittable(Committable committable) {
		ThreadContext context = _context.get();
		if (context != null) {
			context._committables.remove(committable);
		}
	}

	/**
	 * Installs the given context (null: none) as the calling thread's context of uncommitted
	 * changes and returns the one it had (null if none). The thread's snapshot stays as it is.
	 *
	 * @param context
	 *        A context returned by an earlier call of this method, or null.
	 */
	public Object switchThreadContext(Object context) {
		if (context != null && !(context instanceof ThreadContext)) {
			throw new IllegalArgumentException("Not a context of this knowledge base: " + context);
		}
		ThreadContext old = _context.get();
		if (context == null) {
			_context.remove();
		} else {
			_context.set((ThreadContext) context);
		}
		return old;
	}

	/**
	 * Takes the calling thread's context away and drops its snapshot; the context it had, or null.
	 */
	private ThreadContext endContext() {
		ThreadContext context = _context.get();
		_context.remove();
		_snapshot.remove();
		return context;
	}

	private Map<TLID, Row> snapshot() {
		Map<TLID, Row> snapshot = _snapshot.get();
		if (snapshot == null) {
			snapshot = _committed;
			_snapshot.set(snapshot);
		}
		return snapshot;
	}

	private ThreadContext writeContext() {
		ThreadContext context = _context.get();
		if (context == null) {
			context = new ThreadContext();
			_context.set(context);
		}
		return context;
	}

	/**
	 * The type of the object with the given id if it is visible to the calling thread, else null.
	 */
	private String typeOf(TLID id) {
		ThreadContext context = _context.get();
		if (context != null) {
			if (context._deleted.contains(id)) {
				return null;
			}
			String created = context._created.get(id);
			if (created != null) {
				return created;
			}
		}
		Row row = snapshot().get(id);
		return row == null ? null : row._type;
	}

	private void checkVisible(TLID id) {
		if (typeOf(id) == null) {
			throw new IllegalStateException("Object " + id + " is not visible in the current context.");
		}
	}

	private static boolean prepareAll(List<Committable> committables, ThreadContext context) {
		for (Committable committable : committables) {
			if (!committable.prepare(context)) {
				return false;
			}
		}
		for (Committable committable : committables) {
			if (!committable.prepareDelete(context)) {
				return false;
			}
		}
		for (Committable committable : committables) {
			if (!committable.commit(context)) {
				return false;
			}
		}
		return true;
	}

	private static boolean rollbackAll(List<Committable> committables, ThreadContext context) {
		boolean success = true;
		for (Committable committable : committables) {
			success &= committable.rollback(context);
		}
		return success;
	}

	private static void completeAll(List<Committable> committables, ThreadContext context) {
		for (Committable committable : committables) {
			committable.complete(context);
		}
	}

	/**
	 * Merges the given changes onto the latest committed state and publishes the result; false
	 * (nothing published) if a changed object no longer exists.
	 */
	private boolean publish(ThreadContext context) {
		synchronized (_commitLock) {
			Map<TLID, Row> latest = _committed;
			Map<TLID, Row> result = new HashMap<>(latest);
			for (Map.Entry<TLID, String> entry : context._created.entrySet()) {
				result.put(entry.getKey(), new Row(entry.getValue(), new HashMap<>()));
			}
			for (Map.Entry<TLID, Map<String, Object>> entry : context._changes.entrySet()) {
				Row row = result.get(entry.getKey());
				if (row == null) {
					return false;
				}
				Map<String, Object> values = new HashMap<>(row._values);
				for (Map.Entry<String, Object> change : entry.getValue().entrySet()) {
					if (change.getValue() == null) {
						values.remove(change.getKey());
					} else {
						values.put(change.getKey(), change.getValue());
					}
				}
				result.put(entry.getKey(), new Row(row._type, values));
			}
			for (TLID id : context._deleted) {
				result.remove(id);
			}
			_committed = Collections.unmodifiableMap(result);
			return true;
		}
	}
}
