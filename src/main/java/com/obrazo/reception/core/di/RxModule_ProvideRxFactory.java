/*
 * Supplies the RxSchedulersAbs scheduler holder to the object graph. The static create builds the
 * factory around one RxModule, and every get() asks that module again through the static
 * provideRx.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.util.RxSchedulersAbs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class RxModule_ProvideRxFactory implements Factory<RxSchedulersAbs> {
  private final RxModule module;

  public RxModule_ProvideRxFactory(RxModule module) {
    this.module = module;
  }

  @Override
  public RxSchedulersAbs get() {
    return provideRx(module);
  }

  public static RxModule_ProvideRxFactory create(RxModule module) {
    return new RxModule_ProvideRxFactory(module);
  }

  public static RxSchedulersAbs provideRx(RxModule instance) {
    // A null schedulers object fails here at once with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideRx(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
