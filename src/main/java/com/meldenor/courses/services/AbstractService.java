/*
 * Common base for the app's work services; it adds nothing to WorkService.
 */
package com.meldenor.courses.services;

import com.anddev.services.WorkService;

public abstract class AbstractService extends WorkService {
	
}
