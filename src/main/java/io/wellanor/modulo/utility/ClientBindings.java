/*
 * Wraps blocking client SDK calls as RxJava sources, so each caller gets the SDK's result as one
 * emitted value followed by completion, or gets any thrown error as onError. Nothing runs when a
 * method returns; the SDK call happens on each subscription, on whichever thread subscribes unless
 * a scheduler is applied. Each subscription repeats the call, so subscribing twice posts a message
 * twice. Only logout is shaped differently, using a Single that turns client errors into a false
 * result.
 */
package io.wellanor.modulo.utility;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.wellanor.wellanorSdk.PaginatedResponse;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientBindings {

    /**
     * Fetches the singleton client lazily at subscription, so the client must be set up before
     * anyone subscribes.
     */
    public static Observable<PaginatedResponse<List<WellaNorUser>>> getUsers(final int page, final int numberOfUsers) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(WellaNorClient.getInstance().getUsers(page, numberOfUsers));
                subscriber.onComplete();
            } catch (Throwable exception) {
                subscriber.onError(exception);
            }
        });
    }

    public static Observable<PaginatedResponse<List<WellaNorChannel>>> getChannels(int page, int numberOfChannels) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(WellaNorClient.getInstance().getChannels(page, numberOfChannels));
                subscriber.onComplete();
            } catch (Throwable exception) {
                subscriber.onError(exception);
            }
        });
    }

    /**
     * Always reads the first page of invitations, at most the given count, and emits only the
     * list, so callers cannot page further.
     */
    public static Observable<List<WellaNorChannel>> getInvitations(int numberOfChannelInvitations) {
        return Observable.create(subscriber -> {
            try {

                subscriber.onNext(WellaNorClient.getInstance().getInvitedChannels(1, numberOfChannelInvitations).getResult());
                subscriber.onComplete();
            } catch (Throwable exception) {
                subscriber.onError(exception);
            }
        });
    }

    /**
     * Joining happens at subscription, and the emitted channel is whatever join returns, not
     * necessarily the same object as the invitation.
     */
    public static Observable<WellaNorChannel> acceptInvitation(WellaNorChannel invitation) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(invitation.join());
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    /**
     * Returns one cold observable per invitation, in input order, without joining any of them;
     * callers must subscribe to each, for example by merging them. An empty list gives an empty
     * result.
     */
    public static List<Observable<WellaNorChannel>> acceptInvitations(List<WellaNorChannel> invitations) {
        List<Observable<WellaNorChannel>> invitationList = new ArrayList<>();
        for(WellaNorChannel invitedChannel : invitations) {
            invitationList.add(ClientBindings.acceptInvitation(invitedChannel));
        }

        return invitationList;
    }

    /**
     * Channel and user overloads differ only in the target whose post method is called; the user
     * versions address that user directly.
     */
    public static Observable<WellaNorMessage> sendMessage(WellaNorChannel channel, String message, HashMap<String, Object> data) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(channel.postMessage(message, data));
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    public static Observable<WellaNorMessage> sendMessage(WellaNorUser user, String message, HashMap<String, Object> data) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(user.postMessage(message, data));
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    public static Observable<WellaNorMessage> sendLocationMessage(WellaNorChannel channel, String message, double latitude, double longitude) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(channel.postLocationMessage(message, latitude, longitude));
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    public static Observable<WellaNorMessage> sendLocationMessage(WellaNorUser user, String message, double latitude, double longitude) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(user.postLocationMessage(message, latitude, longitude));
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    public static Observable<WellaNorMessage> sendAttachment(WellaNorChannel channel, File data) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(channel.postAttachment(data));
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    public static Observable<WellaNorMessage> sendAttachment(WellaNorUser user, File data) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(user.postAttachment(data));
                subscriber.onComplete();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        });
    }

    /**
     * Emits true when logout completes, false when the client raises its own exception type, and
     * an error for anything else, so subscribers only see onError for unexpected failures.
     */
    public static Single<Boolean> logout(WellaNorClient client) {
        return Single.create(emitter -> {
            try {
                client.logout();
                emitter.onSuccess(true);
            } catch (WellaNorException exception) {
                emitter.onSuccess(false);
            } catch (Throwable error) {
                emitter.onError(error);
            }
        });
    }
}
