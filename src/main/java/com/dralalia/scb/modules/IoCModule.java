/*
 * Guice module that binds a constant as the shared-preferences name for RoboGuice's
 * SharedPreferencesName annotation and requests static injection into Feed.
 */
package com.dralalia.scb.modules;

import com.google.inject.AbstractModule;
import com.dralalia.scb.post.Feed;

import roboguice.inject.SharedPreferencesName;

public class IoCModule extends AbstractModule{

	 /**
     * Configures a {@link com.google.inject.Binder} via the exposed methods.
     */
    @Override
    protected void configure() {
    	
    	bindConstant().annotatedWith(SharedPreferencesName.class).to("com.dralalia.scb");
    	requestStaticInjection(Feed.class);
      
    }
}
