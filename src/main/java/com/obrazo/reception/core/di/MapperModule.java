/*
 * Supplies DosellInfoMapper without a scope, so each injection gets a new one; it holds only
 * constants.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.dosell.mappers.DosellInfoMapper;

import dagger.Module;
import dagger.Provides;

@Module
public class MapperModule {

    @Provides
    public DosellInfoMapper provideDosellInfoMapper() {
        return new DosellInfoMapper();
    }
}
