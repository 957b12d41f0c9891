Feature: DA app deliveries

  Background:
    Given user login to application by api
      | Administrator | admin |

  Scenario: Cash delivery, starting the beat
    Given user stores "SINV-DA-1" value to sessionId "SALES_ORDER_INVOICE_ID"
    And user stores "Cash" value to sessionId "payment-mode"
    And user create record by frappe desk save docs api
      | da/sales-invoice.json | Submit |
    And user sets "chrome" browser for execution
    And user logged in to "http://localhost:8000/pages/da-app.html?beat=new" with valid credentials of da app
      | ${with-run-username} | ${with-run-password} |
    When user delivers the Sales Invoice from DA app
      | SINV-DA-1 |

  Scenario: Delivery where cash is not allowed
    Given user stores "SINV-DA-2" value to sessionId "SALES_ORDER_INVOICE_ID"
    And user stores "Credit" value to sessionId "payment-mode"
    And user create record by frappe desk save docs api
      | da/sales-invoice.json | Submit |
    And user sets "chrome" browser for execution
    And user logged in to "http://localhost:8000/pages/da-app.html" with valid credentials of da app
      | ${with-run-username} | ${with-run-password} |
    And user refresh page
    When user delivers the Sales Invoice from DA app not allowed for cash
      | SINV-DA-2 |
    Then user verifies "${daNoCash}" text value should be "Cash is not allowed for this customer"
    And user verifies "${daCashMethod}" element should not be visible on the page
    And user verifies "${daNewVersion}" element should not be visible on the page

  Scenario: Credit delivery with the Kredit delivery code
    Given user stores "SINV-DA-3" value to sessionId "SALES_ORDER_INVOICE_ID"
    And user stores "Credit" value to sessionId "payment-mode"
    And user create record by frappe desk save docs api
      | da/sales-invoice.json | Submit |
    And user sets "chrome" browser for execution
    And user logged in to "http://localhost:8000/pages/da-app.html" with valid credentials of da app
      | ${with-run-username} | ${with-run-password} |
    When user delivers credit Sales Invoice by flow
      | ${SALES_ORDER_INVOICE_ID} |

  Scenario: Partial delivery of a modified invoice
    Given user stores "SINV-DA-4" value to sessionId "SALES_ORDER_INVOICE_ID"
    And user stores "SINV-DA-4" value to sessionId "OLD_SALES_ORDER_INVOICE_ID"
    And user stores "Cash" value to sessionId "payment-mode"
    And user create record by frappe desk save docs api
      | da/sales-invoice.json | Submit |
    And user sets "chrome" browser for execution
    And user logged in to "http://localhost:8000/pages/da-app.html" with valid credentials of da app
      | ${with-run-username} | ${with-run-password} |
    When user delivers the Sales Invoice partially by "updating" item from DA app

  Scenario: Cash collected from the customer
    Given user stores "SINV-DA-5" value to sessionId "SALES_ORDER_INVOICE_ID"
    And user stores "Cash Collection" value to sessionId "payment-mode"
    And user create record by frappe desk save docs api
      | da/sales-invoice.json | Submit |
    And user sets "chrome" browser for execution
    And user logged in to "http://localhost:8000/pages/da-app.html" with valid credentials of da app
      | ${with-run-username} | ${with-run-password} |
    When user collects the payment from Customer
