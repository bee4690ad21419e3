/*
 * Declares no methods; it only names the operation-selection interactor type.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation.interactor;

public interface FMSelectOperationInteractor {
}
