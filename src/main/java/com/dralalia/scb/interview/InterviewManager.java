/*
 * Keeps the active interview and the time interviews were last fetched in static fields shared by
 * the whole process. The singleton instance holds no state of its own.
 */
package com.dralalia.scb.interview;

import java.util.Date;

public class InterviewManager
{

	private static InterviewManager instance = null;
    private static Interview activeInterview = null;
    private static Date whenInterviewsLastUpdated = null;

    public static InterviewManager getInstance() {
        if (instance == null) {
            instance = new InterviewManager();
        }

        return instance;
    }

    public static void setActiveInterview(Interview _interview) {
        InterviewManager.activeInterview = _interview;
    }

    public static Interview getActiveInterview(){
		return activeInterview;
    }
    
    public static Date getWhenInterviewsLastUpdated() {
    	if (whenInterviewsLastUpdated == null) {
    		// With no recorded fetch, a fixed past time is created once and kept, so this getter
    		// never returns null.
    		whenInterviewsLastUpdated = new Date(111, 1, 1, 12, 00, 00);
    	}
	    return whenInterviewsLastUpdated;
    }

    public static void setWhenInterviewsLastUpdated(Date whenInterviewsLastUpdated) {
	    InterviewManager.whenInterviewsLastUpdated = whenInterviewsLastUpdated;
    }
}
