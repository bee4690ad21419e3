/*
 * Supplies DosellInfoMapper instances to the object graph by delegating to
 * MapperModule.provideDosellInfoMapper. get() calls the module on every request and keeps no
 * instance of its own.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.dosell.mappers.DosellInfoMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class MapperModule_ProvideDosellInfoMapperFactory implements Factory<DosellInfoMapper> {
  private final MapperModule module;

  public MapperModule_ProvideDosellInfoMapperFactory(MapperModule module) {
    this.module = module;
  }

  @Override
  public DosellInfoMapper get() {
    return provideDosellInfoMapper(module);
  }

  public static MapperModule_ProvideDosellInfoMapperFactory create(MapperModule module) {
    return new MapperModule_ProvideDosellInfoMapperFactory(module);
  }

  public static DosellInfoMapper provideDosellInfoMapper(MapperModule instance) {
    // A null from the module becomes a NullPointerException carrying this message, so consumers
    // never receive a null mapper.
    return Preconditions.checkNotNull(instance.provideDosellInfoMapper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
