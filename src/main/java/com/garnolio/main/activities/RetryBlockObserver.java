/*
 * Waits for a token refresh started by BlockResidentObserver and, when a new login arrives,
 * repeats that observer's blockResident call with the same resident id and flag. Refresh errors
 * and completion are ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryBlockObserver extends Subscriber<LoginResponse> {
  
  final BlockResidentObserver observer;
  
  RetryBlockObserver(BlockResidentObserver observer) {
    this.observer = observer;
  }
  
  @Override
  public void onNext(LoginResponse loginResponse) {
    observer.profileScreen.blockResident(observer.residentId, observer.flag);
    
  }
  
  @Override
  public void onError(Throwable e) {
    
  }
  
  @Override
  public void onCompleted() {
    
  }
}
