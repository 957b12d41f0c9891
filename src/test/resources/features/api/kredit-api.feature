Feature: Kredit API steps and the credit delivery OTP

  Scenario: A Kredit invoice repaid with interest and tax, delivered by OTP
    Given user login to "kredit" by api
      | kredit-base-url | /api/method/login | kredit/login.json | admin |
    And user create record using save docs api by payload
      | kredit-base-url | post-save-docs | kredit/sales-invoice.json | payload1 |
    And get response "docs[0].name" string attribute and store into session "invoice"
    And user get docType details by filters and fields
      | kredit-base-url | get-list | Sales Invoice | {"customer":"Kredit Shop"} | ["name","grand_total"] |
    Then user verifies response attribute "message[0].name" value should be "${invoice}"
    And get response "message[0].grand_total" string attribute and store into session "grand_total"
    And user calculate paid amount for "Kredit"
      | ${grand_total} | 1.5 | 0.18 |
    And user create record by form data
      | kredit-base-url | post-save-docs | kredit/repayment.json | Save |
    Then user verifies response attribute "docs[0].interest" value should be 15
    And user get and verifies response attribute "docs[0].tax" double value should be "2.7"
    And user verifies response attribute "docs[0].paid_amount" value should be 1018
    And user set docType details
      | Sales Invoice | ${invoice} | {"kredit_status":"Repaid","remarks":"paid ${PaidAmount}"} |
    And user get docType details by name
      | kredit-base-url | /api/method/frappe.client.get | Sales Invoice | ${invoice} |
    Then user verifies response attribute "message.kredit_status" value should be "Repaid"
    And user generate and verify credit delivery otp
      | ${invoice} | Kredit Shop | ${grand_total} |
    Then user verifies response attribute "message.status" value should be "Verified"

  @mistake
  Scenario: A credit delivery OTP for an invoice that does not exist
    Given user login to "kredit" by api
      | kredit-base-url | /api/method/login | kredit/login.json | admin |
    And user generate and verify credit delivery otp
      | SI-NONE | Kredit Shop | 10 |
