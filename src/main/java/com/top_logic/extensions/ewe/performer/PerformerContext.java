package com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.engine.simple.SimpleObjectContext;

/**
 * The named objects a performer is run with.
 */
public class PerformerContext extends SimpleObjectContext {
	// The objects are held by the super class.
}
