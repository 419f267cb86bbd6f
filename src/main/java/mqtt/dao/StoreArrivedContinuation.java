/*
 * Coroutine body that stores one arrived MQTT message. create builds a fresh instance holding the
 * same database and entity but bound to the given completion, invoke creates one and runs
 * invokeSuspend on it, and invokeSuspend inserts the entity through the MqttMessageDao taken from
 * the database. It has no suspension point, so it finishes within a single invokeSuspend call.
 */
package mqtt.dao;

import info.mqtt.android.service.room.MqMessageDatabase;
import info.mqtt.android.service.room.entity.MqMessageEntity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
   c = "info.mqtt.android.service.room.MqMessageDatabase$storeArrived$1",
   f = "MqMessageDatabase.kt",
   l = {},
   m = "invokeSuspend"
)
public final class StoreArrivedContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MqMessageEntity entity;
   public final MqMessageDatabase database;

   public StoreArrivedContinuation(MqMessageDatabase database, MqMessageEntity entity, Continuation completion) {
      // The 2 is the lambda's arity, matching Function2.
      super(2, completion);
      this.database = database;
      this.entity = entity;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new StoreArrivedContinuation(this.database, this.entity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((StoreArrivedContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // A failed prior result is rethrown here before any insert happens.
      ResultKt.throwOnFailure(result);
      MqttMessageDao dao = database.a();
      dao.insertMessage(entity);
      return Unit.INSTANCE;
   }
}
