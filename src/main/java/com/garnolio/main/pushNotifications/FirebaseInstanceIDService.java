/*
 * Subclasses the Firebase instance-ID service without overriding any of its behaviour.
 */
package com.garnolio.main.pushNotifications;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
}
