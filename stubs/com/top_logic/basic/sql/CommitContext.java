/*
 * Stand-in for the host platform's class of this name: the context of one transaction.
 */
package com.top_logic.basic.sql;

/**
 * The context of one transaction, handed to each participant of a commit or rollback.
 */
public abstract class CommitContext {
	// Marker base class: the knowledge base's per-thread context extends it.
}
