package com.dralalia.scb.core;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dralalia.scb.utils.Utility;

import java.util.ArrayList;

/**
 * All lists are static and shared by the whole process. Post and Reply share postSubscribers, and
 * Booth uses eventSubscribers.
 */
public class SubscriptionManager {

    private static SubscriptionManager instance = null;

    private static ArrayList<Messenger> scoreSubscribers = new ArrayList<Messenger>();
    private static ArrayList<Messenger> eventSubscribers = new ArrayList<Messenger>();
    private static ArrayList<Messenger> postSubscribers = new ArrayList<Messenger>();
    private static ArrayList<Messenger> interviewSubscribers = new ArrayList<Messenger>();

    public static synchronized SubscriptionManager getInstance()
    {
        if(instance == null)
        {
            instance = new SubscriptionManager();
        }
        return instance;
    }


    /**
     * There is no duplicate check, so registering twice delivers every message twice. Only Post,
     * Score, Booth and Interview have cases; other types add nothing.
     */
    public static synchronized void addSubscription(ServiceType type, Messenger subscriber)
    {
        switch(type)
        {
            case Post:
                postSubscribers.add(subscriber);        // Posts and Replies are the same "type"
                break;

            case Score:
                scoreSubscribers.add(subscriber);
                break;

            case Booth:
                eventSubscribers.add(subscriber);
                break;

            case Interview:
                interviewSubscribers.add(subscriber);
                break;
        }
    }

    /**
     * Notify the subscribers of this Service Type. Sends a null object parameter.
     * @param type the ServiceType of the subscribers to be notified
     */
    public static void sendMessage(ServiceType type)
    {
        // Sends a null obj with the type's default what code.
        ArrayList<Messenger> target = getSubscribersForServiceType(type);
        int messageWhat = getMessageWhatForServiceType(type);
        sendMessageToSubscribers(target, messageWhat);
    }

    /**
     * Notify the subscribers of this Service Type.
     * @param type the ServiceType of the subscribers to be notified.
     * @param obj the object to pass to the subscribers
     */
    public static void sendMessage(ServiceType type, Object obj)
    {
        sendMessage(type, getMessageWhatForServiceType(type), obj);
    }

    /**
     * Notify the subscribers of this Service Type.
     * @param type the ServiceType of the subscribers to be notified
     * @param what the Message.what to send to those subscribers
     * @param obj the object to pass to the subscribers
     */
    public static void sendMessage(ServiceType type, int what, Object obj)
    {
        ArrayList<Messenger> target = getSubscribersForServiceType(type);
        // The explicit what replaces the type's default code. The target list is still chosen by
        // type.
        sendMessageToSubscribers(target, what, obj);
    }


    /**
     * Replies to one Messenger directly. A RemoteException is only logged, and nothing is
     * unregistered.
     */
    public static void sendMessage(ServiceType serviceType, Messenger replyTo)
    {
            try
            {
                replyTo.send(Message.obtain(null, getMessageWhatForServiceType(serviceType)));
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
    }

    public void sendMessage(ServiceType serviceType, Messenger replyTo, Object obj)
    {
            try
            {
                replyTo.send(Message.obtain(null, getMessageWhatForServiceType(serviceType), obj));
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
    }


    /**
     * Send a Message to a particular subscriber
     * @param subscriber target subscriber
     * @param what the Message.what to pass to the subscriber
     */
    public static void sendMessage(Messenger subscriber, int what)
    {
        try
        {
           subscriber.send(Message.obtain(null, what, null));
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

    }


    private static void sendMessageToSubscribers(ArrayList<Messenger> subscribers, int messageWhat)
    {
        sendMessageToSubscribers(subscribers, messageWhat, null);
    }

    /**
     * A null or empty list sends nothing.
     */
    private static synchronized void sendMessageToSubscribers(ArrayList<Messenger> subscribers, int messageWhat, Object obj)
    {
        if(subscribers != null && subscribers.size() > 0 )
        {
            for(int index=0;index<subscribers.size();index++)
            {
                //Loop through the subscribers and send them the message we are getting ready to
                //throw at them. If they no longer exist, then unregister them.
                try
                {
                    // A new Message is obtained for each subscriber because one Message cannot be
                    // queued twice.
                    subscribers.get(index).send(Message.obtain(null, messageWhat, obj));
                }
                catch (RemoteException e)
                {
                    //Send failed, we don't have a subscriber any more, so we remove it
                    //from the list.
                    subscribers.remove(index);
                    // Steps back so the element that shifted into this slot is not skipped. E.g. a
                    // failure at index 1 of 3 removes it, index becomes 0, and the loop then sends
                    // to the old third at index 1.
                    index--;
                }
            }
        }
    }

    public static synchronized void cancelSubscription(ServiceType type, Messenger subscriber)
    {
        switch(type)
        {
            case Post:
                postSubscribers.remove(subscriber);
                break;

            case Score:
                scoreSubscribers.remove(subscriber);
                break;

            case Booth:
                eventSubscribers.remove(subscriber);
                break;

            case Interview:
                interviewSubscribers.remove(subscriber);
                break;
        }
    }

    /**
     * Reply and Post share one list, so clearing either type clears both.
     */
    public static synchronized void cancelAllSubscriptions(ServiceType serviceType)
    {
        ArrayList<Messenger> subscribers = getSubscribersForServiceType(serviceType);
        if(subscribers != null && subscribers.size() > 0 )
        {
            subscribers.clear();
        }
    }


    /**
     * Types without a case, such as Avatar and Notification, return null. Callers treat null as no
     * subscribers.
     */
    private static ArrayList<Messenger> getSubscribersForServiceType(ServiceType type)
    {
        ArrayList<Messenger> target = null;
        switch(type)
        {
            case Post:
                target = postSubscribers;
                break;

            case Score:
                target = scoreSubscribers;
                break;

            case Booth:
                target = eventSubscribers;
                break;

            case Reply:
                target = postSubscribers;
                break;

            case Interview:
                target = interviewSubscribers;
                break;
        }
        return target;
    }

    private static int getMessageWhatForServiceType(ServiceType type)
    {
        // Types without a case get 0.
        int messageWhat = 0;
        switch(type)
        {
            case Post:
                messageWhat = Utility.Data.UPDATE_POSTS;
                break;

            case Score:
                messageWhat = Utility.Data.UPDATE_SCORES;
                break;

            case Booth:
                messageWhat = Utility.Data.UPDATE_BOOTH;
                break;

            case Reply:
                messageWhat = Utility.Data.UPDATE_REPLIES;
                break;

            case Interview:
                messageWhat = Utility.Data.UPDATE_INTERVIEW;
                break;
        }
        return messageWhat;
    }

}
