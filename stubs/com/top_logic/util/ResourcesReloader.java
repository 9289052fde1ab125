/*
 * Stand-in for the host platform's class of this name: the service reloading resources.
 */
package com.top_logic.util;

import com.top_logic.basic.module.BasicRuntimeModule;

/**
 * The service reloading changed resources; here only started and stopped by its {@link Module}.
 */
public class ResourcesReloader {

	/**
	 * Module managing the {@link ResourcesReloader} instance.
	 */
	public static final class Module extends BasicRuntimeModule<ResourcesReloader> {

		/**
		 * The single instance of this module.
		 */
		public static final Module INSTANCE = new Module();

		private Module() {
			super();
		}

		@Override
		protected ResourcesReloader newImplementationInstance() {
			return new ResourcesReloader();
		}
	}
}
