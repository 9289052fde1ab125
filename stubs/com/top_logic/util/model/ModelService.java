/*
 * Stand-in for the host platform's class of this name: the model service.
 */
package com.top_logic.util.model;

import com.top_logic.basic.module.BasicRuntimeModule;

/**
 * The service providing the application model; here only started and stopped by its
 * {@link Module}.
 */
public class ModelService {

	/**
	 * Module managing the {@link ModelService} instance.
	 */
	public static final class Module extends BasicRuntimeModule<ModelService> {

		/**
		 * The single instance of this module.
		 */
		public static final Module INSTANCE = new Module();

		private Module() {
			super();
		}

		@Override
		protected ModelService newImplementationInstance() {
			return new ModelService();
		}
	}
}
